package com.mirivia.haosicar.activity.address;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.Address;
import com.mirivia.haosicar.entity.Province;
import com.mirivia.haosicar.enums.ErrorCodeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增配送地址（modifyAddress 不为空时为修改，见 ModifyAddress）
 */
public class CreateNewAddress extends BaseActivity {
	/**
	 * Set only by ModifyAddress, before onCreate runs. initViews and getArea read it to pick the
	 * title, prefill the fields and preselect the three spinners. It stays null when adding.
	 */
	protected Address modifyAddress;// 要修改的地址，新增时为 null

	private EditText name_edit, tel_edit, addr_edit;
	private Spinner spinner1, spinner2, spinner3;// 省、市、区
	private List<Province> provinceList;
	/**
	 * These hold the province and city positions whose children are currently loaded into the next
	 * spinner. Both are -1 until the area list arrives. The listeners compare against them, so a
	 * selection set by fillCities or fillAreas does not reload the list and lose the preselected
	 * city or area.
	 */
	private int provinceIndex = -1, cityIndex = -1;// 当前已填充的省、市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_address);
		initViews();
		initEvents();
		// Runs after initViews because its callback writes into the spinners found there.
		getArea();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText(modifyAddress == null ? "新增配送地址" : "修改配送地址");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);

		name_edit = (EditText) findViewById(R.id.name_edit);
		tel_edit = (EditText) findViewById(R.id.tel_edit);
		addr_edit = (EditText) findViewById(R.id.addr_edit);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);

		if (modifyAddress != null) {
			name_edit.setText(modifyAddress.getContactName());
			tel_edit.setText(modifyAddress.getContactTel());
			addr_edit.setText(modifyAddress.getAddress());
		}
	}

	@Override
	protected void initEvents() {
		// 选择省，填充市
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// setSelection in getArea and fillCities can later report the same position here.
				// Skipping that repeat keeps the city and area taken from modifyAddress.
				if (position != provinceIndex) {
					fillCities(position, null, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 选择市，填充区
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != cityIndex) {
					fillAreas(position, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(name_edit.getText().toString().trim())) {
					showCommonToast("请输入联系人");
				} else if (TextUtils.isEmpty(tel_edit.getText().toString().trim())) {
					showCommonToast("请输入联系电话");
				} else if (TextUtils.isEmpty(addr_edit.getText().toString().trim())) {
					showCommonToast("请输入详细地址");
				} else {
					saveAddress();
				}
			}
		});
	}

	// 获取省市区
	private void getArea() {
		// The Handler is created on the UI thread, so handleMessage runs there and may touch the
		// spinners.
		BusinessProcessor.asyncHandle("addressBO", "getArea", new Object[] {
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId() }, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				ResultBean<List<Province>> result = (ResultBean<List<Province>>) msg.obj;
				if (result.isSuccess()) {
					provinceList = result.getData();
					int provincePos = 0;
					String city = null, area = null;
					if (modifyAddress != null) {
						// A province name that is not in the list falls back to position 0.
						provincePos = indexOf(provinceList, modifyAddress.getProvince());
						city = modifyAddress.getCity();
						area = modifyAddress.getArea();
					}
					spinner1.setAdapter(adapter(provinceList));
					spinner1.setSelection(provincePos);
					fillCities(provincePos, city, area);
				} else {
					ErrorCodeEnum.showErrorMsg(result, CreateNewAddress.this);
				}
			}
		});
	}

	private void fillCities(int provincePos, String city, String area) {
		// Recorded before the adapter changes, so the spinner1 listener sees this position as
		// already filled.
		provinceIndex = provincePos;
		List<Province> cities = provinceList.get(provincePos).getChild();
		// A null city, as for a new address or a user change, selects position 0.
		int cityPos = indexOf(cities, city);
		spinner2.setAdapter(adapter(cities));
		spinner2.setSelection(cityPos);
		fillAreas(cityPos, area);
	}

	private void fillAreas(int cityPos, String area) {
		cityIndex = cityPos;
		// The province is taken from provinceIndex, so fillCities must already have run for the
		// current province.
		List<Province> areas = provinceList.get(provinceIndex).getChild().get(cityPos).getChild();
		spinner3.setAdapter(adapter(areas));
		spinner3.setSelection(indexOf(areas, area));
	}

	private ArrayAdapter<String> adapter(List<Province> list) {
		List<String> names = new ArrayList<String>();
		for (Province p : list) {
			names.add(p.getName());
		}
		return new ArrayAdapter<String>(this, R.layout.spinner_item, names);
	}

	/**
	 * Returns 0 for a null or unmatched name, so a non-empty list always gets a valid selection.
	 */
	private int indexOf(List<Province> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}

	// 新增或修改
	private void saveAddress() {
		String userId = MyApplication.getCurrentUser().getUserId();
		String sessionId = MyApplication.getCurrentUser().getSessionId();
		String name = name_edit.getText().toString().trim();
		String tel = tel_edit.getText().toString().trim();
		// The spinner items are the name strings built in adapter(), so this cast holds.
		String province = (String) spinner1.getSelectedItem();
		String city = (String) spinner2.getSelectedItem();
		String area = (String) spinner3.getSelectedItem();
		String address = addr_edit.getText().toString().trim();
		showLoadingDialog(null);
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				ResultBean<Address> result = (ResultBean<Address>) msg.obj;
				dismissLoadingDialog();
				if (result.isSuccess()) {
					// Result code 1 marks a successful save for the activity that started this
					// one.
					setResult(1);
					finish();
					overridePendingTransition(R.anim.no_move, R.anim.right_out);
				} else {
					ErrorCodeEnum.showErrorMsg(result, CreateNewAddress.this);
				}
			}
		};
		// BusinessProcessor matches a method by name and argument count only. editAddress takes
		// the address id as an extra first argument, so this order must match the AddressBO
		// signatures.
		if (modifyAddress == null) {
			BusinessProcessor.asyncHandle("addressBO", "addAddress", new Object[] {
					userId, sessionId, name, tel, province, city, area, address }, handler);
		} else {
			BusinessProcessor.asyncHandle("addressBO", "editAddress", new Object[] { modifyAddress.getId(),
					userId, sessionId, name, tel, province, city, area, address }, handler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back leaves with the same slide-out animation as the title button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		}
		return false;
	}
}
