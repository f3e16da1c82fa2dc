/*
 * Screen for editing the user's car. It fills its fields from SharedPreferences and from the local
 * LitePal tables. Shape, brand and model are picked from dialogs that AsyncTasks build from those
 * tables, and the photo comes from the camera or the gallery. Save checks the fields and posts the
 * car with Ion, then stores the server's reply in preferences. If a new photo was chosen,
 * sendPhotoProduct then uploads it, and only after that does the screen close. The id strings,
 * imageFile, progressDialog and editor are shared between the listeners, the tasks and the network
 * callbacks.
 */
package settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import kz.talrolor.shymdriver.R;

import model.CarMode;
import model.CarModel;
import model.CarType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.CheckInternet;
import utils.Url;

/**
 * The chosen ids are kept as decimal strings because they go straight into the form body
 * parameters. An empty string means nothing is chosen.
 */
public class EditCarActivity extends ActionBarActivity {

    /**
     * Shape, brand and model are filled by picker dialogs that their click listeners open. Year
     * and number are read as typed.
     */
    private MaterialEditText carShape=null, carType = null, carModel = null, carYear = null, carNumber = null;
    private ImageView mainImage = null;
    private Button save = null;
    /**
     * Save refuses to send while either id is empty; carTypeId also filters the model dialog.
     */
    private String carTypeId = "", carModelId = "";
    /*-PHOTO */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Null means no new photo, so save closes the screen without an upload. It is set by the
     * camera or gallery result and reset to null when the camera file cannot be written.
     */
    private File imageFile = null;
    int  takeImageCount = 0;
    int count = 0;
    /**
     * Sent as carModeId; save does not require it, so it may go out empty.
     */
    private String carShapeId = "";

    /**
     * Supplies the carCreate and saveCarPhoto endpoints and the static carImageUrl base for the
     * stored photo name.
     */
    private Url url = new Url();
    private SharedPreferences prefs = null;
    /**
     * Writes through this editor reach disk only on commit(), which every write path here calls
     * after its puts.
     */
    private  SharedPreferences.Editor editor = null;
    /**
     * Opened by the save button and dismissed by its callback, or by sendPhotoProduct when a photo
     * follows.
     */
    private ProgressDialog progressDialog = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_car);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_car));
        // The back arrow is tinted white with SRC_ATOP so it matches the white title text.
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        // The editor and prefs refer to the same preferences file, so values committed here are
        // read back by onCreate the next time the screen opens.
        editor = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
        prefs = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);

        carShape = (MaterialEditText)findViewById(R.id.editText);
        carType  = (MaterialEditText)findViewById(R.id.editText8);
        carModel = (MaterialEditText)findViewById(R.id.editText9);
        carYear  = (MaterialEditText)findViewById(R.id.editText10);
        carNumber = (MaterialEditText)findViewById(R.id.editText12);

        /*- Main image */
        mainImage = (ImageView)findViewById(R.id.imageView22);
        save = (Button)findViewById(R.id.button6);


        // The shape name is restored from preferences, and with it the picked carShapeId.
        carShape.setText(prefs.getString("carShapeName", ""));
        // The stored shape id is taken only when a shape name was restored; otherwise carShapeId
        // stays empty.
        if (carShape.getText().length() > 0) carShapeId = prefs.getString("carShapeId", "");
        carShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made on each click because an AsyncTask instance can be executed
                // only once.
                GetCarShapeAsyncTask getCarShapeAsyncTask = new GetCarShapeAsyncTask();
                getCarShapeAsyncTask.execute();
            }
        });
        carType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetCarTypeAsyncTask getCarTypeAsyncTask  = new GetCarTypeAsyncTask();
                getCarTypeAsyncTask.execute();
            }
        });
        carModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetCarModelAsyncTask getCarModelAsyncTask = new GetCarModelAsyncTask();
                getCarModelAsyncTask.execute();
            }
        });
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
                takeImageCount = 0;

            }
        });
        // With no stored model the id defaults to "1", the same default used for the database
        // lookup further down.
        carModelId = prefs.getString("carModelId", "1");

        // The model list in GetCarModelAsyncTask is filtered by this brand id. It becomes the
        // stored model's brand below, until a brand is picked in the type dialog.
        carTypeId = "1";
        // The checks run in order and the first failure shows a toast and sends nothing. The year
        // passes only when its trimmed text has exactly four characters, e.g. " 2015 " passes and
        // "15" fails. The number needs at least one character.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(carTypeId.length() == 0){
                    Toast.makeText(EditCarActivity.this, "Выберите марка автомобиля", Toast.LENGTH_SHORT).show();
                }
                else if(carModelId.length() == 0){
                    Toast.makeText(EditCarActivity.this, "Выберите модель автомобиля", Toast.LENGTH_SHORT).show();
                }
                else if(!(carYear.getText().toString().trim().length() == 4)){
                    Toast.makeText(EditCarActivity.this, "Неправильный год автомобиля", Toast.LENGTH_SHORT).show();
                }
                else if(!(carNumber.getText().toString().length() > 0)){
                    Toast.makeText(EditCarActivity.this, "Неправильный номер автомобиля", Toast.LENGTH_SHORT).show();
                }
                else {
                        // The progress dialog is opened only when online; offline, an alert is
                        // shown instead and nothing is sent.
                        if(CheckInternet.isOnline(getApplicationContext())){
                            progressDialog = ProgressDialog.show(EditCarActivity.this, "Пожалуйста подождите", "Идет сохранение данных", true);

                            // Form fields for the car: carModelId is sent as carNameId, carShapeId
                            // as carModeId, and userId is read from the stored "id" key, empty if
                            // absent.
                            Ion.with(getApplicationContext())
                                    .load(url.carCreate())
                                    .setBodyParameter("carNumber", carNumber.getText().toString().trim())
                                    .setBodyParameter("carNameId", carModelId)
                                    .setBodyParameter("carYear", carYear.getText().toString().trim())
                                    .setBodyParameter("userId", prefs.getString("id", ""))
                                    .setBodyParameter("carModeId", carShapeId)
                                    .asString()
                                    .setCallback(new FutureCallback<String>() {
                                        @Override
                                        public void onCompleted(Exception e, String result) {
                                            // The reply is expected to be a JSON array whose first
                                            // object is the saved car. A malformed reply or a
                                            // missing key throws and is handled in the catch,
                                            // which dismisses the dialog.
                                            if(e == null){
                                                Log.e("result", result);
                                                try {
                                                    JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
                                                    editor.putString("carId", jsonObject.getString("id"));
                                                    editor.putString("carYear", jsonObject.getString("carYear"));
                                                    editor.putString("carNumber", jsonObject.getString("carNumber"));
                                                    // The server's carNameId is stored under carModelId,
                                                    // the key onCreate reads to rebuild the brand and
                                                    // model fields.
                                                    editor.putString("carModelId", jsonObject.getString("carNameId"));
                                                    editor.putString("isCar", "true");
                                                    editor.commit();
                                                    // With a photo the progress dialog stays open,
                                                    // because sendPhotoProduct dismisses it and closes
                                                    // the screen. The returned id becomes the photo's
                                                    // carId, and "1" is passed as the status.
                                                    if(imageFile != null){
                                                        sendPhotoProduct(jsonObject.getString("id"), "1" ,  imageFile);
                                                    }
                                                    else {
                                                        progressDialog.dismiss();
                                                        finish();
                                                    }
                                                }catch (Exception ex){
                                                    Log.e("ex", ex.toString());
                                                    progressDialog.dismiss();
                                                    Toast.makeText(EditCarActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            else {
                                                Log.e("error", e.toString());
                                                progressDialog.dismiss();
                                                Toast.makeText(EditCarActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        }
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
                            builder.setTitle("Информация")
                                    .setMessage("Нет интернета")
                                    .setCancelable(false)
                                    .setNegativeButton("ЗАКРЫТЬ",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                }
            }
        });
        // The stored photo name is appended to the base URL. The placeholder shows while loading
        // and also replaces a failed load.
        Picasso.with(getApplicationContext())
                .load(Url.carImageUrl + prefs.getString("carImage", ""))
                .placeholder(R.drawable.camry1)
                .error(R.drawable.camry1)
                .into(mainImage);
        carNumber.setText(prefs.getString("carNumber", ""));
         carYear.setText(prefs.getString("carYear", ""));
        // The stored model id must parse as a long and is looked up in the local model table. The
        // brand id then comes from that row, replacing the "1" set above.
        CarModel carModelM = DataSupport.find(CarModel.class, Long.parseLong(prefs.getString("carModelId", "1")));
        carTypeId = "" + carModelM.getBrendId();
        String carModelName = carModelM.getName();

        // get(0) needs at least one brand row with the model's brand id.
        List<CarType> carTypeM = DataSupport.where("id =?", ""+carModelM.getBrendId()).order("name").find(CarType.class);
        String carTypeName = carTypeM.get(0).getName();
        carType.setText(carTypeName);
        carModel.setText(carModelName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow closes the screen the same way the back key does.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key closes the screen. Any other key returns false here without being passed to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("back button ", "clicked");
            finish();
            return true;

        }
        return false;

    }

    /*- ADD IMAGE */
    private void selectImage() {
        // items2 holds the labels shown, and items holds the labels matched. Both are in the same
        // order, so a tap on index 0 opens the camera and index 1 opens the gallery.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};
        final CharSequence items2[] = {"Фотографировать","Выбрать из галереи"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Добавить фото");
        builder.setItems(items2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(items[item].equals("Take Photo")) {
                    // With no output location given, the camera app returns only a small bitmap in
                    // the "data" extra, which onCaptureImageResult reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if(items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if(items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier photo stays selected.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * The thumbnail is compressed to JPEG at quality 90 in memory, then written to the external
     * storage root under the current time in milliseconds, e.g. 1500000000000.jpg. The preview is
     * set whether or not the write succeeded.
     */
    private void onCaptureImageResult(Intent data) {

        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        // Assigned before writing so the upload can find the file; both catch blocks clear it
        // again.
        imageFile = destination;
        FileOutputStream fo;

        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            imageFile = null;
        }
        mainImage.setImageBitmap(thumbnail);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();
        String[] projection = { MediaStore.MediaColumns.DATA };
        // managedQuery is deprecated, which is why the warning is suppressed. The activity manages
        // the returned cursor. The file path is read from the DATA column of the first row; a
        // provider that gives no path leaves the photo as it was.
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                null);
        // getColumnIndex gives -1 when the DATA column is absent, which the null check below turns
        // into the toast.
        int column_index = cursor
                .getColumnIndex(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();

        String selectedImagePath = column_index < 0 ? null : cursor.getString(column_index);
        if (selectedImagePath == null) {
            Toast.makeText(EditCarActivity.this, "Не удалось открыть фото", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload sends this original file; only the preview below is scaled down.
        imageFile = new File(selectedImagePath);

        Bitmap bm;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        // The scale doubles while both halved dimensions stay at least 200. For 1600x1200: at 1 it
        // gives 800 and 600, so 2; then 400 and 300, so 4; then 200 and 150 stops it. Sampling by
        // 4 yields a 400x300 preview.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE)
            scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(selectedImagePath, options);
        mainImage.setImageBitmap(bm);
    }



    /**
     * Loads the models of the current brand off the UI thread. It then shows them as a list dialog
     * on the UI thread, where a tap sets carModelId and the field text. The choice is kept in
     * memory only, and reaches preferences through the save reply.
     */
    class  GetCarModelAsyncTask extends AsyncTask<String, String, List<CarModel>>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CarModel> doInBackground(String... strings) {
            // carTypeId is read when the background work runs, so it reflects the last brand
            // picked before the click.
            List<CarModel> carModelList = DataSupport.where("brendId =?", carTypeId).order("name").find(CarModel.class);
            return carModelList;
        }

        @Override
        protected void onPostExecute(final List<CarModel> resultList) {
            Log.e("count", ""+resultList.size());
            // The label array is parallel to resultList, so the index tapped in the dialog selects
            // the same row.
            final CharSequence listCarModels[] = new CharSequence[resultList.size()];
            for (int i = 0; i < resultList.size(); i++) {
                listCarModels[i] = resultList.get(i).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
            builder.setTitle("Модель автомобиля");
            builder.setItems(listCarModels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    carModelId = "" + resultList.get(item).getId() ;
                    carModel.setText(resultList.get(item).getName());

                }
            });
            builder.show();
        }
    }




    /**
     * Lists every brand sorted by name. A pick changes carTypeId and the brand text, while the
     * model field keeps its value until a model is picked again.
     */
    class  GetCarTypeAsyncTask extends AsyncTask<String, String, List<CarType>>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CarType> doInBackground(String... strings) {
            List<CarType> carTypeList = DataSupport.order("name").find(CarType.class);
            return carTypeList;
        }

        @Override
        protected void onPostExecute(final List<CarType> resultList) {
            Log.e("count", ""+resultList.size());

            final CharSequence listCarTypes[] = new CharSequence[resultList.size()];
            for (int i = 0; i < resultList.size(); i++) {
                listCarTypes[i] = resultList.get(i).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
            builder.setTitle("Марка автомобиля");
            builder.setItems(listCarTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    carTypeId = "" + resultList.get(item).getId() ;
                    carType.setText(resultList.get(item).getName());

                }
            });
            builder.show();
        }
    }



    /**
     * Uploads the photo as a multipart request with the car id, the status and the file under
     * "carphoto". On a parsable reply, the returned photo name is stored as carImage, the name
     * onCreate hands to Picasso. Success, error and unparsable replies all dismiss the progress
     * dialog and close the screen.
     */
    private void sendPhotoProduct(String carId, String isMain, File file){
        if(CheckInternet.isOnline(getApplicationContext())){
            Ion.with(getApplicationContext())
                    .load(url.saveCarPhoto())
                    .setMultipartParameter("carId", carId) //id из предыдущей таблицы
                    .setMultipartParameter("status", isMain)//1 - Если главный фотография
                    .setMultipartFile("carphoto", file)
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {
                    // Any failure is only logged; the car record saved before this call is kept.
                    if(e == null){
                        Log.e("Image uploaded result", result);
                        try {
                            JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
                            editor.putString("carImage", jsonObject.getString("photo"));
                            editor.commit();
                            finish();
                        }catch (Exception ex){
                            Log.e("Ex", ex.toString());
                        }
                    }
                    else {
                        Log.e("Image uploaded error", e.toString());
                    }
                    progressDialog.dismiss();
                    finish();
                }
            });
        }
        else {
            // When offline, the progress dialog opened by the save button is dismissed and this
            // alert is shown; the car stays saved without its photo.
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
            builder.setTitle("Информация")
                    .setMessage("Нет интернета")
                    .setCancelable(false)
                    .setNegativeButton("ЗАКРЫТЬ",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Lists every car shape sorted by name. Unlike brand and model, a picked shape is written to
     * preferences at once, which is how onCreate restores the shape name and id.
     */
    class  GetCarShapeAsyncTask extends AsyncTask<String, String, List<CarMode>>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CarMode> doInBackground(String... strings) {
            List<CarMode> carTypeList = DataSupport.order("name").find(CarMode.class);
            return carTypeList;
        }

        @Override
        protected void onPostExecute(final List<CarMode> resultList) {
            Log.e("count", ""+resultList.size());

            final CharSequence listCarTypes[] = new CharSequence[resultList.size()];
            for (int i = 0; i < resultList.size(); i++) {
                listCarTypes[i] = resultList.get(i).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
            builder.setTitle("Тип автомобиля");
            builder.setItems(listCarTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    carShapeId = "" + resultList.get(item).getId() ;
                    carShape.setText(resultList.get(item).getName());
                    // Committed immediately, so the shape survives even if the screen closes
                    // without saving.
                    editor.putString("carShapeId", carShapeId);
                    editor.putString("carShapeName", resultList.get(item).getName());
                    editor.commit();

                }
            });
            builder.show();
        }
    }
}
