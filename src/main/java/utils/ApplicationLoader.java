/*
 * Sets up process-wide state at startup: MultiDex, LitePal, and four reference tables (regions,
 * car types, car models, car modes), each downloaded only while its local table is empty and the
 * device is online. Every download takes the same path: an Ion request returns text, the callback
 * checks that it parses as a JSON array, and an AsyncTask re-parses it and saves one LitePal row
 * per element off the main thread. checkIsDriver refreshes the "isCar" and "carShapeId" keys in
 * the SHYMDRIVER preferences, which RoleActivity reads. A lazily created Volley queue is shared
 * through the static instance.
 */
package utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

import model.CarMode;
import model.CarModel;
import model.CarType;
import model.Region;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class ApplicationLoader extends Application {
    /**
     * Default tag for Volley requests added without one; passing it to cancelPendingRequests
     * cancels them.
     */
    public static final String TAG = ApplicationLoader.class.getSimpleName();
    /**
     * Set at the start of onCreate, before the fetch methods that read it; volatile so other
     * threads see the assignment.
     */
    public static volatile Context applicationContext;
    private static ApplicationLoader mInstance;
    /**
     * Created on first use by getRequestQueue, so it stays null until a request is queued.
     */
    private RequestQueue mRequestQueue;
    private Url url = new Url();
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext because classes from secondary dex files must be loadable
        // before onCreate and any code it calls.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        prefs = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE);
        editor = getSharedPreferences("SHYMDRIVER", MODE_PRIVATE).edit();
        // LitePal must be initialized before the DataSupport queries in the fetch methods below.
        LitePalApplication.initialize(this);
        // The four table fetches and the car check start back to back and run independently. None
        // waits for another, and each failure only logs.
        getRegions();
        getCarType();
        getCarModel();
        getModeList();
        checkIsDriver();
        // Assigned last, so getInstance returns null until onCreate has finished.
        mInstance = this;
    }

    public static synchronized ApplicationLoader getInstance() {
        return mInstance;
    }

    /**
     * Downloads regions only when the local Region table has no rows and the device is online.
     * With any stored row it does nothing, so the list is not refreshed on later launches.
     */
    private void getRegions() {
        List<Region> regionList = DataSupport.findAll(Region.class);
        if (regionList.size() == 0) {
            if (CheckInternet.isOnline(applicationContext)) {
                Ion.with(applicationContext)
                        .load(url.getRegions())
                        .setTimeout(1000 * 60 * 60 * 60)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    Log.e("REGIONS RESULT", result);
                                    try {
                                        // Parsing here rejects a response that is not a JSON array
                                        // before any task starts. The array is turned back into
                                        // text because the task takes String parameters.
                                        JSONArray jsonArray = new JSONArray(result);
                                        GetRegionAsyncTask getRegionAsyncTask = new GetRegionAsyncTask();
                                        // Saving runs in doInBackground on a worker thread, so the
                                        // database writes stay off the main thread.
                                        getRegionAsyncTask.execute(jsonArray.toString());
                                    } catch (Exception ee) {
                                        Log.e("Error", ee.toString());
                                    }
                                } else {
                                    Log.e("REGIONS ERROR", e.toString());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same flow as getRegions, for car types: fetched only while the CarType table is empty and
     * the device is online, then saved through GetCarTypeAsyncTask.
     */
    private void getCarType() {
        List<CarType> carTypeList = DataSupport.findAll(CarType.class);
        if (carTypeList.size() == 0) {
            if (CheckInternet.isOnline(applicationContext)) {
                Ion.with(applicationContext)
                        .load(url.getAllCarType())
                        .setTimeout(1000 * 60 * 60 * 60)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    Log.e("CAR TYPE", result);
                                    try {
                                        JSONArray jsonArray = new JSONArray(result);
                                        GetCarTypeAsyncTask getCarTypeAsyncTask = new GetCarTypeAsyncTask();
                                        getCarTypeAsyncTask.execute(jsonArray.toString());
                                    } catch (Exception ee) {
                                        Log.e("Error", ee.toString());
                                    }
                                } else {
                                    Log.e("REGIONS ERROR", e.toString());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same flow for car models, whose rows also carry a brand id; fetched only while CarModel is
     * empty.
     */
    private void getCarModel() {
        List<CarModel> carModelList = DataSupport.findAll(CarModel.class);
        if (carModelList.size() == 0) {
            if (CheckInternet.isOnline(applicationContext)) {
                Ion.with(applicationContext)
                        .load(url.getAllCarModel())
                        .setTimeout(1000 * 60 * 60 * 60)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    Log.e("CAR MODEL RESULT", result);
                                    try {
                                        JSONArray jsonArray = new JSONArray(result);
                                        GetCarModelAsyncTask getCarModelAsyncTask = new GetCarModelAsyncTask();
                                        getCarModelAsyncTask.execute(jsonArray.toString());
                                    } catch (Exception ee) {
                                        Log.e("Error", ee.toString());
                                    }
                                } else {
                                    Log.e("REGIONS ERROR", e.toString());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same flow for car modes, stored as CarMode rows; fetched only while that table is empty.
     */
    private void getModeList() {
        List<CarMode> carModeList = DataSupport.findAll(CarMode.class);
        if (carModeList.size() == 0) {
            if (CheckInternet.isOnline(applicationContext)) {
                Ion.with(applicationContext)
                        .load(url.getCarModes())
                        .setTimeout(1000 * 60 * 60 * 60)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    Log.e("CAR MODE RESULT", result);
                                    try {
                                        JSONArray jsonArray = new JSONArray(result);
                                        GetCarModeAsyncTask getCarModeAsyncTask = new GetCarModeAsyncTask();
                                        getCarModeAsyncTask.execute(jsonArray.toString());
                                    } catch (Exception ee) {
                                        Log.e("Error", ee.toString());
                                    }
                                } else {
                                    Log.e("CAR MODE ERROR", e.toString());
                                }
                            }
                        });
            }
        }
    }
    /**
     * Posts the stored user id (an empty string when none is stored) to the car-by-user endpoint
     * and records whether the user has a car.
     */
    private void checkIsDriver() {
        if (CheckInternet.isOnline(applicationContext)) {
            // Queries the server unless "isCar" is stored as "true". A missing key counts as no
            // car known, so a fresh install asks too.
            if (!prefs.getString("isCar", "").equals("true")) {
                Ion.with(getApplicationContext())
                        .load(url.getCarByUserId())
                        .setTimeout(1000 * 60 * 60 * 60)
                        .setBodyParameter("userId", prefs.getString("id", ""))
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    Log.e("CAR BY USER ID", result);
                                    try {
                                        JSONArray jsonArray = new JSONArray(result);
                                        // An empty array means the user has no car. Both keys
                                        // become "false", which makes RoleActivity send a new
                                        // driver on to EditCarActivity.
                                        if (jsonArray.length() == 0) {
                                            editor.putString("isCar", "false");
                                            editor.putString("carShapeId", "false");
                                            editor.commit();
                                        } else {
                                            // Only the first car counts, and its "carModeId" is
                                            // stored under "carShapeId". If that field is absent,
                                            // getString throws and the commit is skipped.
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            editor.putString("isCar", "true");
                                            editor.putString("carShapeId", jsonObject.getString("carModeId"));
                                            editor.commit();
                                        }
                                    } catch (Exception ee) {
                                        Log.e("error", ee.toString());
                                    }
                                } else {
                                    Log.e("CAR ERROR", e.toString());
                                }
                            }
                        });
            }
        }
    }


    /**
     * Creates the queue with the application context on the first call and returns the same queue
     * on later calls.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, since TextUtils.isEmpty treats both as empty.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing when no queue was ever created, since then no request can be pending.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Reads params[0] as a JSON array of objects with "id" and "name" and saves one Region per
     * element. getString also returns numbers as text, so "id": 12 and "id": "12" both parse to
     * 12L.
     */
    class GetRegionAsyncTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONArray regionArray = new JSONArray(params[0]);
                for (int i = 0; i < regionArray.length(); i++) {
                    JSONObject regionObject = regionArray.getJSONObject(i);
                    Region region = new Region();
                    region.setId(Long.parseLong(regionObject.getString("id")));
                    region.setName(regionObject.getString("name"));
                    region.save();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Same as GetRegionAsyncTask, for car types: one CarType per element, with a numeric "id" and
     * a "name".
     */
    class GetCarTypeAsyncTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONArray carTypeArray = new JSONArray(params[0]);
                for (int i = 0; i < carTypeArray.length(); i++) {
                    JSONObject carTypeObject = carTypeArray.getJSONObject(i);
                    CarType carType = new CarType();
                    carType.setId(Long.parseLong(carTypeObject.getString("id")));
                    carType.setName(carTypeObject.getString("name"));
                    carType.save();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Like the other tasks, plus a numeric "brendId" per element; a missing or non-numeric brendId
     * stops the loop at that element.
     */
    class GetCarModelAsyncTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONArray carModelArray = new JSONArray(params[0]);
                for (int i = 0; i < carModelArray.length(); i++) {
                    JSONObject carModelObject = carModelArray.getJSONObject(i);
                    CarModel carModel = new CarModel();
                    carModel.setId(Long.parseLong(carModelObject.getString("id")));
                    carModel.setName(carModelObject.getString("name"));
                    carModel.setBrendId(Long.parseLong(carModelObject.getString("brendId")));
                    carModel.save();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Saves one CarMode per element from "id" and "name"; on a failure, earlier rows stay saved
     * and the loop stops silently.
     */
    class GetCarModeAsyncTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONArray carModeArray = new JSONArray(params[0]);
                for (int i = 0; i < carModeArray.length(); i++) {
                    JSONObject carModeObject = carModeArray.getJSONObject(i);
                    CarMode carMode = new CarMode();
                    carMode.setId(Long.parseLong(carModeObject.getString("id")));
                    carMode.setName(carModeObject.getString("name"));
                    carMode.save();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }
}
