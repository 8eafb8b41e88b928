/*
 * Shows the current user's delivery addresses, fetched asynchronously through BusinessProcessor,
 * as one inflated row per address in all_layout, and lets the user set a default, edit, delete or
 * add an address. onCreate reads the intent extras, builds the views, starts the load and wires
 * the add button. Each server call shows a waiting indicator and handles its ResultBean in a
 * Handler. When opened from order confirmation, tapping a row copies that address into
 * choosedAddress and returns it with result code 2, and back navigation returns the current
 * choosedAddress the same way.
 */
package com.mirivia.haosicar.activity.address;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.activity.buy.OrderConfirm;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Address;
import com.mirivia.haosicar.enums.ErrorCodeEnum;

import java.util.List;
import java.util.Map;

/**
 * 查看地址列表<br>
 * isFromOrderConfirm:是否从订单确认过来
 * */
@SuppressLint("NewApi")
public class AddressList extends BaseActivity {

	/**
	 * Container that initAllLayout clears and refills with one address_item row per entry of
	 * addressList.
	 */
	private LinearLayout all_layout;
	/**
	 * Latest list from the server; setDefaultUserAddr and delUserAddress change it in place before
	 * the rows are rebuilt.
	 */
	private List<Address> addressList;
	/**
	 * Assigned in showLoadingImg from errorImage's waiting background, so stopLoadingImg needs
	 * showLoadingImg to have run first.
	 */
	private AnimationDrawable animationDrawable;// 错误图片的动画
	private ImageView errorImage;
	private TextView errorMsg;
	
	/**
	 * Set once a child screen reports a change and never reset, so every later successful load
	 * also resyncs choosedAddress.
	 */
	private boolean needRefresh = false;// 是否需要刷新界面
	
	private boolean isFromOrderConfirm = false;// 是否从订单确认的选择地址页面跳转过来
	/**
	 * Address currently chosen for the order, returned under "theChooseAddress"; it can be null
	 * when no extra was passed or after the chosen address is deleted.
	 */
	private Address choosedAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		
		// The cast yields null when the caller put no "choosedAddress" extra.
		choosedAddress = (Address) getIntent().getSerializableExtra("choosedAddress");
		
		isFromOrderConfirm = getIntent().getBooleanExtra("isFromOrderConfirm", false);

		// Views must exist before initData, because getAddressList immediately uses errorMsg and
		// errorImage.
		initViews();
		initData();
		initEvents();
	}

	private void initData() {
		getAddressList();
	}

	private void initNormalViews() {
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		// Tapping the failure image retries the load; it only becomes clickable again once
		// stopLoadingImg runs after a load attempt.
		errorImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAddressList();
			}
		});
		
		((TextView) findViewById(R.id.title)).setText("配送地址管理");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returning result code 2 with the possibly updated or null choosedAddress lets
				// the order screen pick up changes; onKeyDown repeats this for the hardware back
				// key.
				if(isFromOrderConfirm){
					Intent intent = new Intent(AddressList.this, OrderConfirm.class);
					intent.putExtra("theChooseAddress", choosedAddress);
					setResult(2, intent);
					finish();
				}else{
					finish();
				}
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 from the create or modify screens both mean the list may have changed;
		// requestCode is not checked, so any child returning 1 or 2 reloads.
		switch (resultCode) {
		case 1:
			// needRefresh must be set before reloading so the handler re-copies the selected
			// address's fields, for example a phone number edited in ModifyAddress.
			needRefresh = true;
			initData();
			break;
		case 2:
			needRefresh = true;
			initData();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initViews() {
		initNormalViews();
		all_layout = ((LinearLayout) findViewById(R.id.all_layout));
	}

	/**
	 * Reuses the error area as a loading indicator: hides the message, disables retry taps and
	 * starts the waiting animation.
	 */
	private void showLoadingImg() {
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
		animationDrawable = (AnimationDrawable) errorImage.getBackground();
		animationDrawable.start();
	}

	/**
	 * Switches to the failure picture and re-enables retry; after a successful load error_layout
	 * is already hidden, so this is only visible after a failure.
	 */
	private void stopLoadingImg() {
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}

	private void getAddressList() {
		showLoadingImg();
		// User id and session id are the arguments of addressBO.addressList; the Handler receives
		// the ResultBean in msg.obj.
		BusinessProcessor.asyncHandle("addressBO", "addressList", new Object[] {
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId() }, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultBean<List<Address>> result = (ResultBean<List<Address>>) msg.obj;
				if (result.isSuccess()) {
					findViewById(R.id.error_layout).setVisibility(View.GONE);
					addressList = result.getData();
					initAllLayout();
					// Only after a child screen changed data, the selected address is matched by
					// id and its fields are overwritten in place, keeping the object that back
					// navigation returns.
					if(isFromOrderConfirm && needRefresh){
						for(Address address : addressList){
							if(choosedAddress!=null && address.getId().equals(choosedAddress.getId())){
								choosedAddress.setId(address.getId());
								choosedAddress.setAddress(address.getAddress());
								choosedAddress.setContactName(address.getContactName());
								choosedAddress.setContactTel(address.getContactTel());
								choosedAddress.setProvince(address.getProvince());
								choosedAddress.setCity(address.getCity());
								choosedAddress.setArea(address.getArea());
								choosedAddress.setIsmain(address.getIsmain());
								break;
							}
						}
					}
				} else {
					// On failure the message goes into errorMsg, which stopLoadingImg then makes
					// visible under the retry image.
					ErrorCodeEnum.showErrorMsg(result, AddressList.this, errorMsg);
				}
				stopLoadingImg();
			}
		});
	}

	private void initAllLayout() {
		// Rows are always rebuilt from scratch, so every change to addressList needs this call
		// before it shows on screen.
		all_layout.removeAllViews();
		for (final Address address : addressList) {
			View view = getLayoutInflater().inflate(
					R.layout.address_item, null);
			LinearLayout all_item = (LinearLayout) view.findViewById(R.id.all_item);
			LinearLayout is_main_layout = (LinearLayout) view.findViewById(R.id.is_main_layout);
			// In selection mode the whole row acts as a picker and the default-address toggle is
			// hidden.
			if(isFromOrderConfirm){
				//点击事件
				all_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddressList.this, OrderConfirm.class);
						
						// A fresh copy is built instead of passing the list element, so later
						// changes to addressList do not touch the returned object.
						choosedAddress = new Address();
						
						choosedAddress.setId(address.getId());
						choosedAddress.setAddress(address.getAddress());
						choosedAddress.setContactName(address.getContactName());
						choosedAddress.setContactTel(address.getContactTel());
						choosedAddress.setProvince(address.getProvince());
						choosedAddress.setCity(address.getCity());
						choosedAddress.setArea(address.getArea());
						choosedAddress.setIsmain(address.getIsmain());
						
						intent.putExtra("theChooseAddress", choosedAddress);
						setResult(2, intent);
						finish();
						overridePendingTransition(R.anim.no_move, R.anim.right_out);
					}
				});
				
				is_main_layout.setVisibility(View.GONE);
			}else{
				is_main_layout.setVisibility(View.VISIBLE);
			}
			
			
			ImageView is_main = (ImageView) view.findViewById(R.id.is_main);
			TextView is_main_text = (TextView) view.findViewById(R.id.is_main_text);
			
			// Ismain is a string flag where "1" means default; any other value, including null,
			// shows the "set as default" state.
			if("1".equals(address.getIsmain())){
				is_main.setImageResource(R.drawable.address_is_choose);
				is_main_text.setText("默认地址");
				is_main_text.setTextColor(getResources().getColor(R.color.green));
			}else{
				is_main.setImageResource(R.drawable.address_is_none);
				is_main_text.setText("设为默认地址");
				is_main_text.setTextColor(getResources().getColor(R.color.gray6));
			}
			is_main_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setDefaultUserAddr(address);
				}
			});
			
			Button modify = (Button) view.findViewById(R.id.modify);
			modify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressList.this, ModifyAddress.class);
					intent.putExtra("theModifyAddress", address);
					// Request code 1; ModifyAddress returning result 1 or 2 makes onActivityResult
					// reload the list.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}
			});
			Button delete = (Button) view.findViewById(R.id.delete);
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletion runs only after confirmation in a dialog that touches outside it
					// cannot dismiss.
					final Dialog dialog = new Dialog(AddressList.this, R.style.my_dialog);
	                dialog.setCanceledOnTouchOutside(false);
	                View view = getLayoutInflater().inflate(R.layout.my_dialog_explain, null);
	                
	                ((TextView) view.findViewById(R.id.msg)).setText("确定要删除该条配送地址?");
	                
	                Button submit = (Button) view.findViewById(R.id.submit);
	                Button cancel = (Button) view.findViewById(R.id.cancel);
	                
	                submit.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                        delUserAddress(address);
	                    }
	                });
	                cancel.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialog.dismiss();
	                    }
	                });
	                
	                dialog.setContentView(view);
	                dialog.show();
	                dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				}
			});

			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(address.getContactName());
			
			TextView tel = (TextView) view.findViewById(R.id.tel);
			tel.setText(address.getContactTel());
			
			TextView addr = (TextView) view.findViewById(R.id.address);
			// Province, city, area and street are joined with no separator; string concatenation
			// turns any null part into "null".
			addr.setText(address.getProvince()+address.getCity()+address.getArea()+address.getAddress());

			all_layout.addView(view);
		}
	}
	
	protected void setDefaultUserAddr(final Address address) {
		showLoadingDialog(null);
		BusinessProcessor.asyncHandle("addressBO", "setDefaultAddr", new Object[]{
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId(),
				address.getId()}, 
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
				if(result.isSuccess()){
					// Mirrors the server change locally: the entry whose id compares equal to the
					// tapped address's id gets "1", every other entry "0", and the rows are
					// redrawn without refetching.
					for(int i=0; i<addressList.size(); i++){
						if(addressList.get(i).getId() == address.getId()){
							addressList.get(i).setIsmain("1");
						}else{
							addressList.get(i).setIsmain("0");
						}
					}
					initAllLayout();
				}else{
					ErrorCodeEnum.showErrorMsg(result, AddressList.this);
				}
				dismissLoadingDialog();
			}
		});
	}

	protected void delUserAddress(final Address address) {
		showLoadingDialog(null);
		BusinessProcessor.asyncHandle("addressBO", "delAddress", new Object[]{
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId(),
				address.getId()}, 
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
				if(result.isSuccess()){
					// If the deleted address is the one chosen for the order, choosedAddress is
					// cleared so back navigation returns null rather than a deleted address.
					if(isFromOrderConfirm){
						if(choosedAddress != null && choosedAddress.getId().equals(address.getId())){
							choosedAddress = null;
						}
					}
					// Removes the instance the row was built from, then redraws the remaining
					// rows.
					addressList.remove(address);
					initAllLayout();
				}else{
					ErrorCodeEnum.showErrorMsg(result, AddressList.this);
				}
				dismissLoadingDialog();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initEvents() {
		//添加新的配送地址
		findViewById(R.id.add_new_address).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressList.this, CreateNewAddress.class);
				// Uses request code 1 like the modify path; CreateNewAddress returning 1 or 2
				// triggers a reload.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same result handling as the title bar's back button.
			if(isFromOrderConfirm){
				Intent intent = new Intent(AddressList.this, OrderConfirm.class);
				intent.putExtra("theChooseAddress", choosedAddress);
				setResult(2, intent);
				finish();
			}else{
				finish();
			}
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		default:
			break;
		}
		return false;
	}
}
