/*
 * Backs a list view with one row per item, showing the item's name next to a marker bitmap read
 * from the app's assets. getView inflates a fresh row on each call and ignores convertView. The
 * row whose name matches the marked name gets the shared current-marker image, and every other row
 * loads a marker named after its table name under the base path.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.macedonia.R;
import model.CategoryItem2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// List adapter showing each item's name with its marker image from the assets.
public class QuizListAdapter2 extends BaseAdapter 
{
	
	private ArrayList items;
	private LayoutInflater inflater;
	private Activity activity;
	private String selectedName;
	private String imageBasePath;

	/**
	 * Decodes an asset into a bitmap; if opening fails, the stack trace is printed and the decoder
	 * receives a null stream.
	 */
	private Bitmap loadBitmap(String imPath) 
	{
		AssetManager am = activity.getAssets();
		InputStream is = null;
		try {
			is = am.open(imPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(is);
	}

	public QuizListAdapter2(Activity act, ArrayList items, String toMark,String basePath) 
	{
		this.items = items;
		this.inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = act;
		this.selectedName = toMark;
		this.imageBasePath = basePath;
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Row ids are just the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi = inflater.inflate(R.layout.quiz_list_item, parent, false);
		TextView text = (TextView) vi.findViewById(R.id.label);
		ImageView labelImage = (ImageView) vi.findViewById(R.id.labelImage);
		try 
		{
			String markerImgName;
			// The selected item gets the "current" marker, others their own marker.
			if(selectedName != null && selectedName.equalsIgnoreCase(((CategoryItem2)items.get(position)).getName()))
			{
				markerImgName =  imageBasePath + "/currentMarker.png";
			}
			else
			{
				// For base path img and table name Hotel, this builds img/HotelMarker.png.
				markerImgName =  imageBasePath + "/"+((CategoryItem2)items.get(position)).getTableName()+"Marker.png";
			}
			Bitmap markerImage = loadBitmap(markerImgName);
			labelImage.setImageBitmap(markerImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String s = ((CategoryItem2) items.get(position)).getName();
		text.setText(s);
		// Selecting the label lets a TextView set to marquee ellipsizing scroll a long name.
		text.setSelected(true);
		return vi;
	}
}
