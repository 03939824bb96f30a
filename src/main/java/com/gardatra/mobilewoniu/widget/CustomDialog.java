/*
 * A Dialog whose layout and clickable views are chosen by an integer type given to the
 * constructor, with every click routed to one external listener. The constructor fixes the type
 * and inflates the layout at once, so setters called later only find views that exist in that
 * type's layout. Some setters check the type first, while others assume the matching layout is
 * present. show and dismiss add and remove an entry keyed by toString() with an event collection
 * manager, so each shown dialog is recorded until it is dismissed.
 */
package com.gardatra.mobilewoniu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrorel.verity.utils.EventCollectionManager;
import com.gardatra.mobilewoniu.R;

/**
 * 创建一个自定义Dialog窗口<br>
 * 有7种类型供选择<br>
 * {@link #TYPE_NOTICE_MSG_LOCK} 提示用户锁定窗口<br>
 * {@link #TYPE_NOTICE_MSG_BIND} 提示用户要绑定窗口<br>
 * {@link #TYPE_ACCOUNT_PASSWORD} 要求用户输入账号密码<br>
 * {@link #TYPE_ACCOUNT_PASSWORD_DROPDOWN} 要求用户输入账号密码,账号为下拉框<br>
 * {@link #TYPE_PHONE_CHECK_FIRST} 首次手机验证<br>
 * {@link #TYPE_PHONE_CHECK_REGET} 点击"获取短信验证码" 之后弹出的手机验证窗口<br> 
 * {@link #TYPE_LOGIN_CONFIRM} 弹出登录确认提示框<br>
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	/** 绑定窗口有两个按钮 */
	public static final int TYPE_NOTICE_MSG_LOCK = 0x01; // 锁定窗口
	/** 绑定窗口只有一个按钮 */
	public static final int TYPE_NOTICE_MSG_BIND = 0x02; // 绑定窗口
	/** 登录窗口有一个关闭按钮和两个（账号密码，USB）按钮 */
	public static final int TYPE_ACCOUNT_PASSWORD = 0x03; // 手填输入用户密码
	/** 登录窗口有一个关闭按钮和三个（账号密码）按钮 */
	public static final int TYPE_ACCOUNT_PASSWORD_DROPDOWN = 0x04; // 手填输入用户密码带下拉框
	/** 首次手机验证 */
	public static final int TYPE_PHONE_CHECK_FIRST = 0x05; // 首次手机验证
	/** 点击"获取短信验证码" 之后弹出的手机验证窗口 */
	public static final int TYPE_PHONE_CHECK_REGET = 0x06; // 重新获取短信验证码
	/** 登录确认提示框 */
	public static final int TYPE_LOGIN_CONFIRM = 0x7;

	/**
	 * Set in createDialog to the name of the matched type constant and sent with the event entry
	 * in show. It stays empty for an unknown type.
	 */
	String description = ""; // 窗口类型说明

	/**
	 * Final, so the type checks in the setters always agree with the layout inflated during
	 * construction.
	 */
	private final int type;

	/**
	 * 创建了一个自定义样式的Dialog,通过Window
	 * 
	 * @param context
	 * @param type
	 *            窗口类型
	 * @see #TYPE_NOTICE_MSG_LOCK 绑定窗口有两个按钮
	 * @see #TYPE_NOTICE_MSG_BIND 绑定窗口只有一个按钮
	 * @see #TYPE_ACCOUNT_PASSWORD 登录窗口有一个关闭按钮和两个（账号密码，USB）按钮
	 * @see #TYPE_ACCOUNT_PASSWORD_DROPDOWN 登录窗口有一个关闭按钮和三个（账号密码）按钮
	 * @see #TYPE_PHONE_CHECK_FIRST 首次手机验证
	 * @see #TYPE_PHONE_CHECK_REGET 点击"获取短信验证码" 之后弹出的手机验证窗口
	 * @see #TYPE_LOGIN_CONFIRM
	 */
	public CustomDialog(Context context, int type) {
		super(context);

		this.type = type;
		
		// Must run after type is assigned, because the switch in createDialog reads it.
		createDialog(context);
	}
	
	/**
	 * 创建Dialog,这种构造容许Dialog以定制的行为
	 * 
	 * @param context
	 * @param themeResId
	 *            指定自己的主题,常简写为0
	 * @param type
	 *            窗口类型
	 * @see #TYPE_NOTICE_MSG_LOCK 第二个窗口有两个按钮
	 * @see #TYPE_NOTICE_MSG_BIND 第二个窗口只有一个按钮
	 * @see #TYPE_ACCOUNT_PASSWORD 第三个窗口有一个关闭按钮和两个（账号密码，USB）按钮
	 * @see #TYPE_ACCOUNT_PASSWORD_DROPDOWN 第三个窗口有一个关闭按钮和三个（账号密码）按钮
	 * @see #TYPE_PHONE_CHECK_FIRST 首次手机验证
	 * @see #TYPE_PHONE_CHECK_REGET 点击"获取短信验证码" 之后弹出的手机验证窗口
	 * @see #TYPE_LOGIN_CONFIRM
	 */
	public CustomDialog(Context context, int themeResId, int type) {
		super(context, themeResId);
		
		this.type = type;
		
		createDialog(context);
	}
	
	private void createDialog(Context context) {
		// 关联所属的Activity
		if (context instanceof Activity) {
			// Only an Activity context becomes the owner; with any other context, getOwnerActivity
			// returns null in show and dismiss.
			setOwnerActivity((Activity) context);
		}

		// 去掉Dialog的默认边框
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		// The window is made full width and as tall as its content.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度铺满全屏
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度设置为内容的高度
		getWindow().setAttributes(lp);

		// 各类型dialog的View填充
		switch (type) {
		// LOCK and BIND share msg_dialog2 and differ in which button group is visible. LOCK shows
		// the two-button row and wires agree and cancel, while BIND shows and wires only the bind
		// button.
		case TYPE_NOTICE_MSG_LOCK:
			description = "TYPE_NOTICE_MSG_LOCK";
			setContentView(R.layout.msg_dialog2); // 通知，要求锁定窗口
			findViewById(R.id.msg_dialog2_notice_bind).setVisibility(View.GONE);
			findViewById(R.id.msg_dialog2_btn_two).setVisibility(View.VISIBLE);
			findViewById(R.id.msg_dialog2_notice_agree).setOnClickListener(this);
			findViewById(R.id.msg_dialog2_notice_cancle).setOnClickListener(this);
			break;
		case TYPE_NOTICE_MSG_BIND:
			description = "TYPE_NOTICE_MSG_BIND";
			setContentView(R.layout.msg_dialog2); // 通知，要求绑定密保
			findViewById(R.id.msg_dialog2_notice_bind).setVisibility(View.VISIBLE);
			findViewById(R.id.msg_dialog2_btn_two).setVisibility(View.GONE);
			findViewById(R.id.msg_dialog2_notice_bind).setOnClickListener(this);
			break;
		// Both account types use msg_dialog3. The dropdown button is hidden here, and it is shown
		// and wired in the dropdown case.
		case TYPE_ACCOUNT_PASSWORD:
			description = "TYPE_ACCOUNT_PASSWORD";
			setContentView(R.layout.msg_dialog3); // 手动输入
			findViewById(R.id.dialog3_btn_drawdown).setVisibility(View.GONE);
			findViewById(R.id.msg_dialog3_bind).setOnClickListener(this);
			findViewById(R.id.btn_dialog3_close).setOnClickListener(this);
			break;
		case TYPE_ACCOUNT_PASSWORD_DROPDOWN:
			description = "TYPE_ACCOUNT_PASSWORD_DROPDOWN";
			setContentView(R.layout.msg_dialog3); // 	带下拉框
			findViewById(R.id.dialog3_btn_drawdown).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_dialog3_close).setOnClickListener(this);
			findViewById(R.id.msg_dialog3_bind).setOnClickListener(this);
			findViewById(R.id.dialog3_btn_drawdown).setOnClickListener(this);
			break;
		// FIRST shows the get-code button and the single button. REGET instead hides both and
		// shows the two-button row, wiring its left and right buttons.
		case TYPE_PHONE_CHECK_FIRST:
			description = "TYPE_PHONE_CHECK_FIRST";
			setContentView(R.layout.msg_dialog4); // 首次短信验证
			findViewById(R.id.dialog4_btn_get_check).setVisibility(View.VISIBLE);
			findViewById(R.id.dialog4_btn_one).setVisibility(View.VISIBLE);
			findViewById(R.id.dialog4_btn_one).setOnClickListener(this);
			findViewById(R.id.dialog4_arrow_back).setOnClickListener(this);
			findViewById(R.id.dialog4_close).setOnClickListener(this);
			findViewById(R.id.dialog4_btn_two).setVisibility(View.GONE);
			findViewById(R.id.dialog4_btn_get_check).setOnClickListener(this);
			break;
		case TYPE_PHONE_CHECK_REGET:
			description = "TYPE_PHONE_CHECK_REGET";
			setContentView(R.layout.msg_dialog4); // 重新获取短信验证码
			findViewById(R.id.dialog4_arrow_back).setOnClickListener(this);
			findViewById(R.id.dialog4_close).setOnClickListener(this);
			findViewById(R.id.dialog4_btn_dialog_left).setOnClickListener(this);
			findViewById(R.id.dialog4_btn_dialog_right).setOnClickListener(this);
			findViewById(R.id.dialog4_btn_get_check).setVisibility(View.GONE);
			findViewById(R.id.dialog4_btn_one).setVisibility(View.GONE);
			findViewById(R.id.dialog4_btn_two).setVisibility(View.VISIBLE);
			break;
		case TYPE_LOGIN_CONFIRM:
			description = "TYPE_LOGIN_CONFIRM";
			setContentView(R.layout.msg_dialog1);
			
			// These views are cast to Button during construction, so the ids in msg_dialog1 must
			// name Buttons.
			Button btn_agree = (Button) findViewById(R.id.btn_dialog_agree);
			Button btn_refuse = (Button) findViewById(R.id.btn_dialog_refuse);
			
			btn_agree.setOnClickListener(this);
			btn_refuse.setOnClickListener(this);
			
			break;
		// An unknown type gets no content view, so any later findViewById call returns null.
		default:
			break;
		}
		// A transparent decor background lets only the layout's own background show.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
	}
	
	@Override
	public void show() {
		super.show();
		
		// This dialog's toString() is the key for its entry, and dismiss removes the entry with
		// the same key.
		EventCollectionManager.getInstance().addCustomInfoMap(getOwnerActivity(),
				toString(), "CustomDialog is create:" + description);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		EventCollectionManager.getInstance().removeCustomInfoMap(getOwnerActivity(),
				toString());
	}

	/**
	 * 只针对#TYPE_LOGIN_CONFIRM进行填充参数
	 */
	public void setLoginConfirmDialogText(String account, String type, String time, String address) {
		// Does nothing for other types. A null address hides the address row and its divider
		// rather than showing empty text.
		if(this.type == TYPE_LOGIN_CONFIRM){
			TextView tv_account = (TextView) findViewById(R.id.tv_account);
			TextView tv_type = (TextView) findViewById(R.id.tv_login_type);
			TextView tv_time = (TextView) findViewById(R.id.tv_login_time);
			TextView tv_address = (TextView) findViewById(R.id.tv_login_address);
			tv_account.setText(account);
			tv_type.setText(type);
			tv_time.setText(time);
			if(address == null){
				findViewById(R.id.confirmDialog_item_address).setVisibility(View.GONE);
				findViewById(R.id.confirmDialog_divider).setVisibility(View.GONE);
			}else{
				tv_address.setText(address);
			}
		}
		
	}
	
	public void setButtonText(int id,String text){
		Button btn = null;
		// Any failure, such as an id missing from the layout or a view that is not a Button, is
		// printed and swallowed.
		try {
			btn = (Button) findViewById(id);
			btn.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Meant for the msg_dialog3 types. It fills the account field, relabels the bind button, and
	 * disables the field and its focus so it can't be edited.
	 */
	public void setPassportDisedit(String passport) {		
		EditText et = (EditText) findViewById(R.id.et_account_dialog3);
		Button btn = (Button) findViewById(R.id.msg_dialog3_bind);
		et.setText(passport);
		btn.setText("确定");
		et.setEnabled(false);
		et.setFocusable(false);
	}
	
	/**
	 * Same as setPassportDisedit, but the account field stays editable.
	 */
	public void setPassportEditable(String passport) {		
		EditText et = (EditText) findViewById(R.id.et_account_dialog3);
		Button btn = (Button) findViewById(R.id.msg_dialog3_bind);
		et.setText(passport);
		btn.setText("确定");
	}
	
	public void setPhoneNum(String phoneNum) {
		// Only an 11-character number on a REGET dialog is used. It is masked and shown as a hint
		// on a disabled field, e.g. "12345678901" becomes "123" + "****" + "8901" = "123****8901".
		if(this.type == TYPE_PHONE_CHECK_REGET && phoneNum.length() == 11){
			EditText et = (EditText) findViewById(R.id.et_phone_dialog4);
			et.setFocusable(false);
			String phone = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
			et.setHint(phone);	
			et.setEnabled(false);
		}
	}
	
	/**
	 * For REGET, "0" hides the countdown and its two labels, and any other string is shown as the
	 * countdown. For FIRST, the string replaces the get-code button's label. Other types are left
	 * unchanged.
	 */
	public void setTime(String seconds) {
		if(this.type == TYPE_PHONE_CHECK_REGET){
			if(("0").equals(seconds)){
				findViewById(R.id.tv_time_item1_dialog4).setVisibility(View.GONE);				
				findViewById(R.id.tv_time_dialog4).setVisibility(View.GONE);
				findViewById(R.id.tv_time_item2_dialog4).setVisibility(View.GONE);
			}else{			
				findViewById(R.id.tv_time_item1_dialog4).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_time_item2_dialog4).setVisibility(View.VISIBLE);
				TextView tv_time = (TextView) findViewById(R.id.tv_time_dialog4);
				tv_time.setText(seconds);
				tv_time.setVisibility(View.VISIBLE);
			}
		}else if (this.type == TYPE_PHONE_CHECK_FIRST) {
			Button btn = (Button) findViewById(R.id.dialog4_btn_get_check);
			btn.setText(seconds);
		}
	}
	
	/**
	 * 通过EditText的id来获取相应的值
	 */
	public String getEditText(int id) {
		// The id must name an EditText in the current layout. The text is returned trimmed, so
		// input made only of spaces comes back as "".
		EditText et = (EditText) findViewById(id);
		return et.getText().toString().trim();
	}
	
	/**
	 * Only the msg_dialog2 layout has this view, so it applies to the LOCK and BIND types.
	 */
	public void setNoticeDialogText(String str) {
		TextView textView = (TextView) findViewById(R.id.msg_dialog2_notice_text);
		textView.setText(str);
	}

	public void setNoticeDialogText2(String str) {
		TextView textView = (TextView) findViewById(R.id.msg_dialog2_notice_text2);
		// This second notice line is made visible only when it is set.
		textView.setVisibility(View.VISIBLE);
		textView.setText(str);
	}

	@Override
	public void onClick(View v) {
		// Every wired view of every type ends up here, and the listener tells them apart by the
		// clicked View. It needs to be set before the dialog gets its first click.
		listening.onClick(v);
	}

	private OnDialogItemClickListening listening;
	
	public void setOnDialogItemClickListening(OnDialogItemClickListening listening){
		this.listening = listening;
	}
	
	public interface OnDialogItemClickListening {
		void onClick(View v);
	}
}
