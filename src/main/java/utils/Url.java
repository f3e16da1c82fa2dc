/*
 * Builds the backend endpoint strings that callers such as ConfirmationCityActivity pass to Ion.
 * Each instance method appends a fixed path to baseUrl at call time, so every new Url() yields the
 * same values. Because the three prefixes are public, non-final statics, a change to them affects
 * every later call. The two image prefixes are used as they are, with callers appending a stored
 * file name, as the avatar load does.
 */
package utils;

public class Url {

    /**
     * The concatenation runs on every method call, so changing this field changes all later
     * results. userImageUrl and carImageUrl do not derive from it and would have to be changed on
     * their own.
     */
    public static String baseUrl="https://app-backend.example/api";
    public static String userImageUrl="https://app-backend.example/api/uploads/user/";
    public static String carImageUrl="https://app-backend.example/api/uploads/car/";

    public String getRegions(){
        return baseUrl+"/region/all";
    }

    public String createOrUpdateUser(){
        return baseUrl+"/user/create";
    }

    public String getAllCarType(){
        return baseUrl+"/car/type/get/all";
    }

    public String getAllCarModel(){
        return baseUrl+"/car/name/get/all";
    }

    public String updateProfile(){
        return baseUrl+"/user/update";
    }

    public String getCarByUserId(){
        return baseUrl+"/car/get/byUserId";
    }

    public String carCreate(){
        return baseUrl+"/car/create";
    }

    public String saveCarPhoto(){
        return baseUrl+"/car/photo/create";
    }

    public String createOrder(){
        return baseUrl+"/order/createPush";
    }

    public String sendLocationDriver(){
        return baseUrl+"/user/sendCoordinate";
    }

    /**
     * Lists orders by creator; getMyOrders differs only in its path, listing by receiver instead.
     */
    public String getAllMyOrders(){
        return baseUrl+"/order/get/all/byCreaterId";
    }

    public String setUserType(){
        return baseUrl+"/user/setUserType";
    }

    public String setBusy(){
        return baseUrl+"/car/setBusy";
    }

    /**
     * This maps to "/order/deactiveOrder", while deleteOrder maps to "/order/delete". These are two
     * different server operations.
     */
    public String cancelOrder(){
        return baseUrl+"/order/deactiveOrder";
    }

    public String recreateOrder(){
        return baseUrl+"/order/repeatOrder";
    }

    public String deleteOrder(){
        return baseUrl+"/order/delete";
    }

    public String getDriversByRegionId(){
        return baseUrl+"/user/getDriverCoords";
    }

    public String getFirstOrders(){
        return baseUrl+"/order/get/all";
    }

    public String getOnePushOrder(){
        return baseUrl+"/order/getOrderPush";
    }

    /**
     * Used when a driver accepts an order; ConfirmationCityActivity posts "id" and "receiverId" to
     * it.
     */
    public String createOrderByCall(){
        return baseUrl+"/order/takeOrderPush";
    }

    /**
     * ConfirmationCityActivity posts "userId" and "message" here, only after the take-order
     * request succeeds.
     */
    public String sendMessagePush(){
        return baseUrl+"/order/sendMessagePush";
    }

    public String createTruck(){
        return baseUrl+"/car/createTruckRequest";
    }

    public String getTruckRequests(){
        return baseUrl+"/car/getTruckRequests";
    }

    public String getCarModes(){
        return baseUrl+"/car/getCarModes";
    }

    public String createCarRequest(){
        return baseUrl+"/car/createCarRequest";
    }

    public String getCarRequests(){
        return baseUrl+"/car/getCarRequests";
    }

    public String getMyOrders(){
        return baseUrl+"/order/get/all/byReceiverId";
    }

    public String sendSms(){
        return baseUrl+"/user/sendSms";
    }

    public String changePhoneNumber(){
        return baseUrl+"/user/changePhoneNumber";
    }

    public String checkPhoneNumber(){
        return baseUrl+"/user/checkPhoneNumber";
    }

    public String confirmChanges(){
        return baseUrl+"/order/confirmChanges";
    }

    public String shareLoc(){
        return baseUrl+"/user/setLocation";
    }

    public String sendFAQ(){
        return baseUrl+"/user/faq/send";
    }
}
