/*
 * Shows a cancellable wallpaper-details dialog and fills its five value fields. The constructor
 * inflates the layout, keeps the value views and shows the dialog at once, so callers fill it
 * afterwards. They use setText with ready values, or setWpFilePath, which derives type, pixel
 * size, modification time and size from the file itself.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class WpInfoDialog {

	LinearLayout layout_title;
	
	private TextView path_value;
	private TextView size_value;
	private TextView type_value;
	private TextView wh_value;
	private TextView time_value;
	public WpInfoDialog(Context context,final String title) {
		
		LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ll = inflater.inflate(R.layout.customdialog_wallpaper_info_layout, null);
		layout_title = (LinearLayout) ll.findViewById(R.id.custom_dialog_title_linear);
		
		path_value = (TextView)ll.findViewById(R.id.info_path_value);
		size_value = (TextView)ll.findViewById(R.id.info_size_value);
		type_value = (TextView)ll.findViewById(R.id.info_type_value);
		wh_value = (TextView)ll.findViewById(R.id.info_wh_value);
		time_value = (TextView)ll.findViewById(R.id.info_time_value);
		
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setViewInWidtherSpeace(ll);
		builder.setCancelWithTouchOutside(true);

		// The dialog is shown before any value is set, so the fields start with the layout's own
		// text until a setter runs.
		builder.show();
	}

	public void setText(String path,String type,String size,int w,int h,String time){
		path_value.setText(path);  
		type_value.setText(type); 
		size_value.setText(size); 
		// Dimensions here are joined with "*", while getImageSize joins them with "x": 1080 and
		// 1920 give "1080*1920" here but "1080x1920" there.
		wh_value.setText(w+"*"+h);
		time_value.setText(time);		
	}
	
	public void setWpFilePath(String wpPath){
		path_value.setText(wpPath);  
		type_value.setText(getFileType(wpPath)); 
		wh_value.setText(getImageSize(wpPath));
		time_value.setText(getFileModifyTime(wpPath));
		size_value.setText(getFileSize(wpPath)); 
	}
	public String getFileType(String filePath){
		String type = "";
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
		if (extension != null){
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// getMimeTypeFromExtension returns null for an unknown extension, and that null is
			// returned as is.
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public String getImageSize(String filePath){
		BitmapFactory.Options opts = ImgUtil.getBitmapInfo(filePath);
		String size = opts.outWidth + "x" + opts.outHeight;
		LogUtil.i("WpInfoDialog","mime = "+opts.outMimeType);
		return size;
	}

	public String getFileModifyTime(String filePath){
		File file = new File(filePath);
		// lastModified returns 0 for a missing file, which then formats as the epoch in the
		// default locale's date-time style.
		long lastModifiedTime = file.lastModified();
		Date date = new Date(lastModifiedTime);
		String time = (DateFormat.getDateTimeInstance()).format(date);
		return time;
	}

	public String getFileSize(String filePath){
		File file = new File(filePath);
		// The division is done on long values before the float conversion, so 1536 bytes gives 1
		// and the text "1.0kb".
		float fielSize = file.length()/1024;
		return fielSize + "kb";
	}
	
}
