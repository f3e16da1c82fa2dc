/*
 * Binds a list of past orders, each a map of string fields, to rows that show origin, destination,
 * price, and the date and time taken from createdAt. Each row's options icon opens a two-item
 * popup menu. The first item asks the server to recreate the order; the second deletes it and,
 * after the server replies, removes the row from data. The row position is kept as the icon's tag
 * so the menu callback can find the order id.
 */
package passenger.incity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kz.talrolor.shymdriver.R;

import utils.Url;

public class MyOrdersAdapter extends BaseAdapter{
	
	public Activity activity;
    /**
     * The constructor keeps the caller's list, so deleteOrder removes entries from that same list.
     */
    public 	ArrayList<HashMap<String, String>> data;
    public LayoutInflater inflater = null;
    private Url          url        = new Url();
    /**
     * Rebuilt by initDroppyMenu on every icon tap, then shown by the click listener.
     */
    DroppyMenuPopup      droppyMenu;
    
    public static int c = 0;
    
    public MyOrdersAdapter(Activity a, ArrayList<HashMap<String,String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

 	@Override
	public int getCount() {
 		return data.size(); 
	}

	@Override
	public Object getItem(int position) {
		return data.get(position); 
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
        // Recycled rows are reused; only new rows are inflated.
        if(convertView==null)
        	vi = inflater.inflate(R.layout.my_orders_item, null);
        
        TextView fromA = (TextView)vi.findViewById(R.id.textView17);
        TextView toB   = (TextView)vi.findViewById(R.id.textView18);
        TextView price = (TextView)vi.findViewById(R.id.textView19);
        TextView date  = (TextView)vi.findViewById(R.id.textView20);
        TextView time  = (TextView)vi.findViewById(R.id.textView21);
        
        fromA.setText(data.get(position).get("fromA"));
        toB.setText(data.get(position).get("toB"));
        price.setText("Цена: " + data.get(position).get("price") + " тг" );
        
        // createdAt is split on spaces and read two tokens per loop pass, so the last pair wins: a
        // date and a time separated by one space give the date, then the time. An odd token count
        // makes the second nextElement throw NoSuchElementException.
        StringTokenizer token = new StringTokenizer(data.get(position).get("createdAt"), " ");

        String createdDate = "";
        String createdTime = "";
        
        while (token.hasMoreElements()) {
        	createdDate = token.nextElement().toString(); 
        	createdTime = token.nextElement().toString(); 
        }
        
        date.setText(createdDate);
        time.setText(createdTime);
        
     	ImageView  options = (ImageView)vi.findViewById(R.id.imageView4); 
	    
	    
	    	
     	// The tag is rewritten on every bind because a recycled row may now show another position.
     	options.setTag(""+position);
	    options.setOnClickListener(new View.OnClickListener() {
	    	    @Override
	    	    public void onClick(final View v) {
	    	    	
	    	    	initDroppyMenu((ImageView) v);
	    	    	
            		droppyMenu.show();
	    	    	
	    	    }
	    	});
	    
	    
	    return vi;
	}
	
	private void initDroppyMenu(final ImageView btn){
		DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(activity, btn);
		
		
		// The callback treats id 0 as the first item added (recreate) and id 1 as the second
		// (delete).
		droppyBuilder.addMenuItem(new DroppyMenuItem("Повторить")).
	    addMenuItem(new DroppyMenuItem("Удалить")).
	    setOnClick(new DroppyClickCallbackInterface() {
	        @Override
	        public void call(View v, int id) {
	        	
	        	Log.d("Id:", String.valueOf(id));
	        	
	        	if(id == 0){ //recreate order
	        		Log.e("position", (String)btn.getTag());
	        		recreateOrder(data.get((Integer.parseInt(btn.getTag().toString()))).get("id"));
	        	}
	        	if(id == 1){ //delete order
	        		Log.e("position", btn.getTag().toString());
	        		deleteOrder(data.get((Integer.parseInt(btn.getTag().toString()))).get("id"));
	        	}
	        }
	    }).setPopupAnimation(new DroppyFadeInAnimation()).
	    triggerOnAnchorClick(false);
		
		
        
         
	    droppyMenu = droppyBuilder.build();

	}
	
	/**
	 * Sends the order id for recreation. On success, data is left unchanged and the list is only
	 * refreshed, with a confirmation toast; errors are only logged.
	 */
	private void recreateOrder(String orderId){
		
		Ion.with(activity)
		.load(url.recreateOrder())
		.setBodyParameter("id", orderId)
		.asString()
		.setCallback(new FutureCallback<String>() {
    	    @Override
    	    public void onCompleted(Exception e, String result) {
    	    	if(e == null){
    	    	Log.e("result recreate", result );
    	    	
    	    	MyOrdersAdapter.this.notifyDataSetChanged();
    	    	Toast.makeText(activity, "Ваш заказ поступил на активном заказе", Toast.LENGTH_SHORT).show();
    	    	
    	    	}
    	    	else
    	    		Log.e("error", e.toString() );
    	    	
    	    }
    	});
	}
	
	private void deleteOrder(final String orderId){
		
		Log.e("orderId", orderId);
		
		Ion.with(activity)
		.load(url.deleteOrder())
		.setBodyParameter("id", orderId)
		.asString()
		.setCallback(new FutureCallback<String>() {
    	    @Override
    	    public void onCompleted(Exception e, String result) {
    	    	if(e == null){
    	    	Log.e("delted order ", result );
    	    	// Removes only the first entry with this id, then refreshes the list.
    	    	for (int i = 0; i < data.size(); i++) {
    	    		if (orderId.equals(data.get(i).get("id"))) { data.remove(i); break; }
    	    	}

    	    	MyOrdersAdapter.this.notifyDataSetChanged();
    	    	
    	    	Toast.makeText(activity, "Ваш заказ удален", Toast.LENGTH_SHORT).show();
    	    	
    	    	}
    	    	else
    	    		Log.e("error", e.toString() );
    	    	
    	    }
    	});
	}
	
	
}
