package utils;

/**
 * Endpoint builder. Each method appends a path to the static baseUrl at call time, so a change to
 * baseUrl affects every later call. The instance holds no state of its own.
 */
public class Url {

    public static String baseUrl="https://app-backend.example/api";
    /**
     * Image prefixes end with "/" because callers append only the file name.
     */
    public static String userImageUrl="https://app-backend.example/api/uploads/user/";
    public static String carImageUrl="https://app-backend.example/api/uploads/car/";

    public String getRegions(){
        String region=baseUrl+"/region/all";
        return region;
    }

    public String createOrUpdateUser(){
        String create=baseUrl+"/user/create";
        return create;
    }

    public String getAllCarType(){
        String getAllCarType=baseUrl+"/car/type/get/all";
        return getAllCarType;
    }

    public String getAllCarModel(){
        String getAllCarModel=baseUrl+"/car/name/get/all";
        return getAllCarModel;
    }

    public String updateProfile(){
        String profile=baseUrl+"/user/update";
        return profile;
    }

    public String getCarByUserId(){
        String getCarByUserId=baseUrl+"/car/get/byUserId";
        return getCarByUserId;
    }

    public String carCreate(){
        String carCreate=baseUrl+"/car/create";
        return carCreate;
    }

    public String saveCarPhoto(){
        String savePhoto=baseUrl+"/car/photo/create";
        return savePhoto;
    }

    /**
     * The path is "/order/createPush", which differs from the method name. Check the path, not the
     * name, when matching server routes.
     */
    public String createOrder(){
        String createOrder=baseUrl+"/order/createPush";
        return createOrder;
    }

    public String sendLocationDriver(){
        String locationDriver=baseUrl+"/user/sendCoordinate";
        return locationDriver;
    }

    public String getAllMyOrders(){
        String allMyOrders=baseUrl+"/order/get/all/byCreaterId";
        return allMyOrders;
    }

    public String setUserType(){
        String setUserType=baseUrl+"/user/setUserType";
        return setUserType;
    }

    public String setBusy(){
        String setBusy=baseUrl+"/car/setBusy";
        return setBusy;
    }

    /**
     * This maps to "/order/deactiveOrder", while delteOrder maps to "/order/delete". These are two
     * different server operations.
     */
    public String cancelOrder(){
        String cancelOrder=baseUrl+"/order/deactiveOrder";
        return cancelOrder;
    }

    public String recreateOrder(){
        String recreateOrder=baseUrl+"/order/repeatOrder";
        return recreateOrder;
    }

    public String delteOrder(){
        String deleteOrder=baseUrl+"/order/delete";
        return deleteOrder;
    }

    /**
     * The path takes no region segment. Any region filter has to be sent as a request parameter.
     */
    public String getDriversByRegionId(){
        String getDrivers=baseUrl+"/user/getDriverCoords";
        return  getDrivers;
    }

    public String getFirstOrders(){
        String getFirstOrders=baseUrl+"/order/get/all";
        return getFirstOrders;
    }

    public String getOnePushOrder(){
        String getOnePushOrder=baseUrl+"/order/getOrderPush";
        return getOnePushOrder;
    }

    /**
     * ConfirmationCityActivity posts "id" and "receiverId" to this "/order/takeOrderPush" path.
     */
    public String createOrderByCall(){
        String createOrderByCall=baseUrl+"/order/takeOrderPush";
        return createOrderByCall;
    }

    public String sendMessagePush(){
        String sendMessagePush=baseUrl+"/order/sendMessagePush";
        return sendMessagePush;
    }

    public String createTruck(){
        String createTruck=baseUrl+"/car/createTruckRequest";
        return createTruck;
    }

    public String getTruckRequests(){
        String getTruckRequests=baseUrl+"/car/getTruckRequests";
        return getTruckRequests;
    }

    public String getCarModes(){
        String getCarModes=baseUrl+"/car/getCarModes";
        return getCarModes;
    }

    public String createCarRequest(){
        String createCarRequest=baseUrl+"/car/createCarRequest";
        return createCarRequest;
    }

    public String getCarRequests(){
        String getCarRequests=baseUrl+"/car/getCarRequests";
        return getCarRequests;
    }

    /**
     * This is the receiver-side list. getAllMyOrders uses "byCreaterId" for the creator side.
     */
    public String getMyOrders(){
        String getMyOrders=baseUrl+"/order/get/all/byReceiverId";
        return getMyOrders;
    }

    public String sendSms(){
        String sendSms=baseUrl+"/user/sendSms";
        return sendSms;
    }

    public String changePhoneNumber(){
        String changePhoneNumber=baseUrl+"/user/changePhoneNumber";
        return changePhoneNumber;
    }

    public String checkPhoneNumber(){
        String checkPhoneNumber=baseUrl+"/user/checkPhoneNumber";
        return checkPhoneNumber;
    }

    public String confirmChanges(){
        String confirmChanges=baseUrl+"/order/confirmChanges";
        return confirmChanges;
    }

    public String shareLoc(){
        String shareLoc=baseUrl+"/user/setLocation";
        return shareLoc;
    }

    public String sendFAQ(){
        String sendFAQ=baseUrl+"/user/faq/send";
        return sendFAQ;
    }
}
