/*
 * Shows and edits the user's nickname, sex, age and head image, with starting values read from
 * GlobalInfo. Tapping a row opens a dialog whose delegate is this activity. A text choice is kept
 * in tempStr and sent by networkAction. When a reply carries cmd update_persional_info,
 * parseResponse uses the class of tempDialog to pick the field, shows tempStr and copies it into
 * GlobalInfo. A new head image goes from gallery or camera to a system crop that writes a file on
 * external storage, then to an upload whose reply gives a new head_img URL. Any successful update
 * sets needreflash, and leaving with it set returns result code 1001.
 */
package com.app.phoenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_User_Info extends BaseActivity implements Dialog_Choose_Pic.Delegate,Dialog_Edit_Nickname.Delegate,Dialog_Choose_Sex.Delegate,Dialog_Choose_Age.Delegate
{
	//views
	private TextView nickname_text,sex_text,age_text;
	private ImageView user_head_icon;
	private LinearLayout edit_icon_layout,nickname_layout,sex_layout,age_layout;
	/**
	 * Set by either successful reply handler and never cleared here. It decides whether leaving
	 * reports result code 1001.
	 */
	private boolean needreflash;

	
	//temp
	private String tempStr;
	/**
	 * Only the nickname, sex and age dialogs are stored here; the photo dialog is not. The class
	 * of this dialog tells parseResponse which field tempStr belongs to.
	 */
	private Dialog tempDialog;
	
	//请求码
	private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
	
	//拍照或图库
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	
	//截取的目标宽和高
	private static int output_X = 480;
	private static int output_Y = 480;
	
	/**
	 * Set by cropRawPhoto and read by setImageToHeadView after the crop returns.
	 */
	private Uri uritempFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
	}
	
	private void initView()
	{
		//back_title
		ImageButton back_bt = (ImageButton) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		titlebar_title_text.setText("个人信息");
		
		//nickname
		nickname_text = (TextView)findViewById(R.id.nickname_text);

		// Any GlobalInfo field that is null or empty shows "未设置".
		if(GlobalInfo.nickName != null && !GlobalInfo.nickName.isEmpty())
		{
			nickname_text.setText(GlobalInfo.nickName);
		}
		else
		{
			nickname_text.setText("未设置");
		}
		
		//sex
		sex_text = (TextView)findViewById(R.id.sex_text);
		// Sex is stored as "M" or "F", compared without case. Any other non-empty value leaves the
		// layout's default text.
		if(GlobalInfo.sex != null && !GlobalInfo.sex.isEmpty())
		{
			if(GlobalInfo.sex.equalsIgnoreCase("M"))
			{
				sex_text.setText("男");
			}
			else if(GlobalInfo.sex.equalsIgnoreCase("F"))
			{
				sex_text.setText("女");
			}
		}
		else
		{
			sex_text.setText("未设置");
		}
		
		//age
		age_text = (TextView)findViewById(R.id.age_text);
		if(GlobalInfo.age != null && !GlobalInfo.age.isEmpty())
		{
			age_text.setText(GlobalInfo.age);
		}
		else
		{
			age_text.setText("未设置");
		}
		
		//icon
		user_head_icon = (ImageView)findViewById(R.id.user_head_icon);
		// The default icon shows first; showHeadIconImage replaces it only when a head image URL
		// is known.
		user_head_icon.setImageResource(R.drawable.head_icon);
		user_head_icon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		edit_icon_layout = (LinearLayout)findViewById(R.id.edit_icon_layout);
		edit_icon_layout.setOnClickListener(this);
		nickname_layout = (LinearLayout)findViewById(R.id.nickname_layout);
		nickname_layout.setOnClickListener(this);
		sex_layout = (LinearLayout)findViewById(R.id.sex_layout);
		sex_layout.setOnClickListener(this);
		age_layout = (LinearLayout)findViewById(R.id.age_layout);
		age_layout.setOnClickListener(this);
		
		//get head icon
		if(GlobalInfo.head_img_url != null && !GlobalInfo.head_img_url.isEmpty())
		{
			showHeadIconImage(GlobalInfo.head_img_url, user_head_icon);
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// With a change made, this returns result code 1001 and finishes; otherwise the normal
		// back handling runs.
		if(needreflash)
		{
			setResult(1001);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.back_bt)
		{
			// The back button follows the same rule as the system back key.
			if(needreflash)
			{
				setResult(1001);
				finish();
			}
			else
			{
				finish();
			}
		}
		else if(v.getId() == R.id.edit_icon_layout)//choose photo
		{
			Dialog_Choose_Pic dialog = new Dialog_Choose_Pic(this);
			dialog.delegate = this;
			dialog.show();
		}
		else if(v.getId() == R.id.nickname_layout)//edit nickname
		{
			Dialog_Edit_Nickname dialog = new Dialog_Edit_Nickname(this);
			dialog.delegate = this;
			dialog.show();
			// Records which dialog is answering, so parseResponse can route tempStr to the right
			// field.
			tempDialog = dialog;
		}
		else if(v.getId() == R.id.sex_layout)//choose sex
		{
			Dialog_Choose_Sex dialog = new Dialog_Choose_Sex(this);
			dialog.delegate = this;
			dialog.show();
			tempDialog = dialog;
		}
		else if(v.getId() == R.id.age_layout)//choose age
		{
			Dialog_Choose_Age dialog = new Dialog_Choose_Age(this);
			dialog.delegate = this;
			dialog.show();
			tempDialog = dialog;
		}
	}
	
	@Override
	public void callback_dialog_photo_album()
	{
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(intent, CODE_GALLERY_REQUEST);
	}
	
	@Override
	public void callback_dialog_camera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without mounted storage the camera gets no output file. onActivityResult then shows a
        // toast instead of cropping.
        if (hasSdcard())
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }

        startActivityForResult(intent, CODE_CAMERA_REQUEST);
	}
	
	@Override
	public void callback_dialog_edit_nickname(String nickname)
	{
		// Kept before the request is sent, because the reply is handled later in parseResponse.
		tempStr = nickname;
		networkAction("nick_name",nickname);
	}
	
	@Override
	public void callback_dialog_choose_sex(String sex)
	{
		tempStr = sex;
		networkAction("gender",sex);
	}
	
	@Override
	public void callback_dialog_choose_age(String age)
	{
		tempStr = age;
		networkAction("age",age);
	}
	
	/**
	 * Posts three form pairs: cmd, usr_id and the one changed field. For example, age "25" sends
	 * cmd=update_persional_info, usr_id=<GlobalInfo.userId>, age=25.
	 */
	private void networkAction(String key,String value)
	{
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd","update_persional_info"));
		pList.add(new NameValuePair("usr_id",GlobalInfo.userId));
		pList.add(new NameValuePair(key,value));
		networkWithPost(pList,"http://www.app-server.example:8090/user/");
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException
	{
		// A reply without "cmd", or with any other command, is ignored.
		if(json.has("cmd"))
        {
        	String cmd = json.getString("cmd");
        	if(cmd != null && cmd.equalsIgnoreCase("update_persional_info"))
        	{
        		needreflash = true;
        		Toast.makeText(this, "信息已更新", Toast.LENGTH_SHORT).show();
        		// A null or empty tempStr still shows the toast and sets needreflash, but no field
        		// changes.
        		if(tempStr != null && !tempStr.isEmpty())
        		{
        			// Compares exact classes, not instanceof, so only these three dialog types
        			// update a field.
        			if(tempDialog.getClass() == Dialog_Edit_Nickname.class)
                	{
        				nickname_text.setText(tempStr);
        				GlobalInfo.nickName = tempStr;
                	}
        			else if(tempDialog.getClass() == Dialog_Choose_Sex.class)
                	{
        				if(tempStr.equalsIgnoreCase("M"))
        				{
        					sex_text.setText("男");
        				}
        				else if(tempStr.equalsIgnoreCase("F"))
        				{
        					sex_text.setText("女");
        				}
        				GlobalInfo.sex = tempStr;
                	}
        			else if(tempDialog.getClass() == Dialog_Choose_Age.class)
                	{
        				age_text.setText(tempStr);
        				GlobalInfo.age = tempStr;
                	}
        		}
        	}
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // A cancel from the picker, camera or crop only shows a toast. super.onActivityResult runs
        // only in the other branch.
        if (resultCode == RESULT_CANCELED)
        {
        	Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
        }
        else
        {
			switch (requestCode) 
			{
			case CODE_GALLERY_REQUEST://gallery
				 // The gallery returns the chosen image's URI in the result data.
				 cropRawPhoto(data.getData());
				 break;
			case CODE_CAMERA_REQUEST://camera
				 if (hasSdcard())
				 {
					 // The camera wrote to the file given in EXTRA_OUTPUT, so the photo is read
					 // back from that same path.
					 File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
					 cropRawPhoto(Uri.fromFile(tempFile));
				 }
				 else
				 {
					 Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG).show();
				 }
	
				 break;
			case CODE_RESULT_REQUEST:
				
				 // The cropped image now sits at uritempFile and is uploaded.
				 setImageToHeadView();
	
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
         }
	}
	
	
    public void cropRawPhoto(Uri uri){
		
        // Asks a crop activity for a square 480 by 480 JPEG. The output goes to IMAGE_FILE_NAME,
        // and the result arrives under CODE_RESULT_REQUEST.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
	
        //crop = true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
		
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
	
        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX",output_X);
        intent.putExtra("outputY", output_Y);
        
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + IMAGE_FILE_NAME);
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

	
	private void setImageToHeadView()
	{
		// usr_id and the command travel as query parameters. The file path comes from uritempFile
		// through Utils.getRealFilePath.
		StringBuffer sb = new StringBuffer("http://www.app-server.example:8090/user/");
        sb.append("upload?cmd=update_persional_info");
        sb.append("&usr_id="+GlobalInfo.userId);
        String uploadUrl = sb.toString();
   		uploadFileToServer(Utils.getRealFilePath(this, uritempFile),uploadUrl);
   
    }
	
	public static boolean hasSdcard()
	{
        // True only for MEDIA_MOUNTED. Any other storage state, including a read-only mount, gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
	
	@Override
    public void parseResponseFromUploadFile(JSONObject json) throws JSONException 
    {
		// A reply without "head_img" changes nothing.
		if(json.has("head_img"))
		{
			needreflash = true;
			
			GlobalInfo.head_img_url = json.getString("head_img");
			// An empty URL is still stored in GlobalInfo and still sets needreflash, but the
			// displayed image stays as it was.
			if(!GlobalInfo.head_img_url.isEmpty())
			{
				//clear cache
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				
				//show image
				showHeadIconImage(GlobalInfo.head_img_url, user_head_icon);
				GlobalInfo.needResetHeadIcon = true;
			}
			
		}
    }
	
	/**
	 * Returns "" when the lookup finds no row.
	 */
	public static String uri2filePath(Uri uri,Activity activity)
	 {  
	     String path = ""; 
	     
	     // For a document URI, the part after the first colon is the MediaStore _ID. For example,
	     // "image:42" is looked up as _ID 42. A document id without a colon throws
	     // ArrayIndexOutOfBoundsException.
	     if (DocumentsContract.isDocumentUri(activity , uri))
	     {
	         String wholeID = DocumentsContract.getDocumentId(uri) ;  
	         String id = wholeID.split(":")[1] ;  
	         String[] column = { MediaStore.Images.Media.DATA      } ;      
	         String sel = MediaStore.Images.Media._ID + "=?" ;  
	         Cursor cursor = activity.getContentResolver().
	                 query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI ,   
	                         column, sel, new String[]{ id }, null);  
	         int columnIndex = cursor.getColumnIndex(column[0]);  
	         if (cursor.moveToFirst()) 
	         {  
	             path = cursor.getString(columnIndex) ;  
	         }  
	         cursor.close() ;  
	     }
	     else
	     {
	         // For any other URI, the DATA column is queried directly. getColumnIndexOrThrow
	         // throws if the provider does not have that column.
	         String[] projection = {MediaStore.Images.Media.DATA} ;  
	         Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);   
	         int column_index = cursor
	             .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
	         if (cursor.moveToFirst())
	         {
	             path = cursor.getString(column_index);
	         }
	         cursor.close();
	     } 
	     return path;
	  }
}
