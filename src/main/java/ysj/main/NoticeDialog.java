/*
 * Shows a notice in an Android dialog built from the notice layout, using GameActivity.instance as
 * context. The constructor runs init at once, so show and dismiss can be called right away.
 * Closing through the button dismisses the dialog and clears GameActivity.noticeDialog; if the box
 * is ticked, it first stores the current day of year under "notice_show" through FileStorage.
 */
package ysj.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import com.dy.ysjol.yijie.R;
import app.stats.FileStorage;

public class NoticeDialog {
	private Context context;
	private LayoutInflater inflater;
	private View rootView;
	private CheckBox checkBox;
	private Button closeButton;
	private TextView contentView;
	private Dialog dialog;
	
	public NoticeDialog(String content){
		context = GameActivity.instance;
		inflater = LayoutInflater.from(context);
		init(content);
	}
	
	private String formatContent(String content){
		StringBuffer sb=new StringBuffer();;
		char[] cc=content.toCharArray();
		for(int i=0;i<cc.length;i++){
			//跳过'¤'及其后6个字符，'$'换行
			if(cc[i]=='¤'){
				// With the loop's own increment this skips seven characters in all, so "x¤123456y"
				// becomes "xy"; a marker near the end simply ends the loop.
				i+=6;
				continue;
			}else if(cc[i]=='$'){
				sb.append('\n');
			}else{
				sb.append(cc[i]);
			}
		}
		return sb.toString();
	}
	
	public void show(){
		dialog.show();
	}
	
	public void init(String content){
		//初始化notice样式
		
		rootView=inflater.inflate(R.layout.notice,null);
		contentView = (TextView)rootView.findViewById(R.id.notice_content);
		contentView.setTextColor(Color.BLACK);
		contentView.setTextSize(14);
		contentView.setText(formatContent(content));
		checkBox = (CheckBox)rootView.findViewById(R.id.notice_checkBox);
		closeButton = (Button)rootView.findViewById(R.id.notice_close_btn);
		
		closeButton.setOnClickListener(new CloseListener());
		// The dialog is created only after the view is fully set up, and calling init again
		// replaces both the view and the dialog.
		dialog=new Dialog(context,R.style.mydialog);
		dialog.setContentView(rootView);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	private class CloseListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			//当checked状态时 记录下点击日期（精确到天）
			if(checkBox.isChecked()){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(System.currentTimeMillis()));
				
				// Only the day of year is written, so the same date in another year gives the same
				// value.
				FileStorage.writeInt("notice_show",calendar.get(Calendar.DAY_OF_YEAR), 1);
			}
			
			dismiss();
			GameActivity.noticeDialog = null;
		}
	}
}
