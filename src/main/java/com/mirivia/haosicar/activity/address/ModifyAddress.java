package com.mirivia.haosicar.activity.address;

import android.os.Bundle;

import com.mirivia.haosicar.entity.Address;

/**
 * 修改配送地址：与新增同一表单，由 theModifyAddress 填充
 */
public class ModifyAddress extends CreateNewAddress {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must be assigned before super.onCreate, which reads modifyAddress in initViews and
		// getArea.
		modifyAddress = (Address) getIntent().getSerializableExtra("theModifyAddress");
		super.onCreate(savedInstanceState);
	}
}
