/*
 * Robolectric tests that drive the address screens against backend data: listing, setting a
 * default and deleting, adding an address through the region spinners, and editing one. Helpers
 * open the list from a signed-in main screen and read the stored copy through AddressBO. They also
 * hand a finished form's result back to the list.
 */
package com.mirivia.haosicar;

import static com.mirivia.haosicar.CartTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.mirivia.haosicar.activity.address.AddressList;
import com.mirivia.haosicar.activity.address.CreateNewAddress;
import com.mirivia.haosicar.activity.address.ModifyAddress;
import com.mirivia.haosicar.bo.AddressBO;
import com.mirivia.haosicar.entity.Address;
import com.mirivia.haosicar.entity.UserInfo;

import java.util.List;

import org.junit.Test;

/** Address list, new address, edit address. */
public class AddressTest extends AppTestBase {

	/**
	 * Signs in and follows layout3 and then toAddressList. It then starts the activity the main
	 * screen launched and waits until exactly the given number of rows is shown.
	 */
	static AddressList list(int rows) {
		MainActivity main = signInTruckPartner();
		click(main, R.id.layout3);
		waitFor(() -> main.findViewById(R.id.toAddressList) != null);
		click(main, R.id.toAddressList);
		AddressList a = start(AddressList.class, nextStarted(main));
		waitFor(() -> rows(a).getChildCount() == rows);
		return a;
	}

	static ViewGroup rows(AddressList a) {
		return a.findViewById(R.id.all_layout);
	}

	static View row(AddressList a, int i) {
		return rows(a).getChildAt(i);
	}

	/**
	 * Reads the current user's addresses straight from AddressBO with the session, so checks cover
	 * what was stored rather than what the screen shows.
	 */
	static List<Address> saved() {
		UserInfo u = MyApplication.getCurrentUser();
		return new AddressBO().addressList(u.getUserId(), u.getSessionId()).getData();
	}

	static String selected(CreateNewAddress a, int spinner) {
		return (String) ((Spinner) a.findViewById(spinner)).getSelectedItem();
	}

	static void choose(CreateNewAddress a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		waitFor(() -> true);
	}

	/**
	 * Waits for the form to finish with result code 1 and delivers that result to the list with
	 * the form's intent. It then waits until the list's error layout is gone.
	 */
	static void back(AddressList list, Intent form, CreateNewAddress a) {
		waitFor(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		shadowOf(list).receiveResult(form, 1, null);
		waitFor(() -> list.findViewById(R.id.error_layout).getVisibility() == View.GONE);
	}

	@Test
	public void listSetDefaultAndDeleteAfterAsking() {
		AddressList a = list(2);
		assertEquals("张三", text(row(a, 0), R.id.name));
		assertEquals("13800000001", text(row(a, 0), R.id.tel));
		assertEquals("广东省深圳市南山区科技园南路18号", text(row(a, 0), R.id.address));
		assertEquals("默认地址", text(row(a, 0), R.id.is_main_text));
		assertEquals("设为默认地址", text(row(a, 1), R.id.is_main_text));

		// Making the second row the default must move the label away from the first row and be
		// stored with ismain "1".
		row(a, 1).findViewById(R.id.is_main_layout).performClick();
		waitFor(() -> "默认地址".equals(text(row(a, 1), R.id.is_main_text)));
		assertEquals("设为默认地址", text(row(a, 0), R.id.is_main_text));
		assertEquals("1", saved().get(1).getIsmain());

		row(a, 0).findViewById(R.id.delete).performClick();
		// Deleting asks for confirmation first; confirm() returns the dialog message checked here.
		assertEquals("确定要删除该条配送地址?", confirm());
		waitFor(() -> rows(a).getChildCount() == 1);
		assertEquals("李四", text(row(a, 0), R.id.name));
		assertEquals(1, saved().size());
	}

	@Test
	public void newAddressFromTheBackendsAreasShowsInTheList() {
		AddressList list = list(2);
		click(list, R.id.add_new_address);
		Intent form = nextStarted(list);
		CreateNewAddress a = start(CreateNewAddress.class, form);
		waitFor(() -> selected(a, R.id.spinner3) != null);
		assertEquals("广东省", selected(a, R.id.spinner1));
		assertEquals("深圳市", selected(a, R.id.spinner2));
		assertEquals("南山区", selected(a, R.id.spinner3));
		// Changing the province to index 1 refreshes the city list. The district at index 1 then
		// belongs to the new city, as the final address string confirms.
		choose(a, R.id.spinner1, 1);
		assertEquals("长沙市", selected(a, R.id.spinner2));
		choose(a, R.id.spinner2, 1);
		choose(a, R.id.spinner3, 1);
		assertEquals("荷塘区", selected(a, R.id.spinner3));

		type(a, R.id.name_edit, "周九");
		type(a, R.id.addr_edit, "人民路1号");
		// Submitting without a phone number is refused with a toast, and the form stays open until
		// the number is typed.
		click(a, R.id.submit);
		assertEquals("请输入联系电话", commonToast());
		type(a, R.id.tel_edit, "13600000009");
		click(a, R.id.submit);
		back(list, form, a);
		assertEquals(3, rows(list).getChildCount());
		assertEquals("周九", text(row(list, 2), R.id.name));
		assertEquals("湖南省株洲市荷塘区人民路1号", text(row(list, 2), R.id.address));
	}

	@Test
	public void modifyFillsTheFormAndSavesTheEdit() {
		AddressList list = list(2);
		row(list, 1).findViewById(R.id.modify).performClick();
		Intent form = nextStarted(list);
		ModifyAddress a = start(ModifyAddress.class, form);
		assertEquals("修改配送地址", text(a, R.id.title));
		assertEquals("李四", text(a, R.id.name_edit));
		assertEquals("13700000002", text(a, R.id.tel_edit));
		assertEquals("深南大道100号", text(a, R.id.addr_edit));
		waitFor(() -> selected(a, R.id.spinner3) != null);
		assertEquals("广东省", selected(a, R.id.spinner1));
		assertEquals("深圳市", selected(a, R.id.spinner2));
		assertEquals("福田区", selected(a, R.id.spinner3));

		type(a, R.id.addr_edit, "深南大道200号");
		// Only the city spinner changes. The district follows it, so the stored address carries
		// the new city and its district along with the edited street.
		choose(a, R.id.spinner2, 1);
		click(a, R.id.submit);
		back(list, form, a);
		assertEquals("广东省广州市天河区深南大道200号", text(row(list, 1), R.id.address));
		assertEquals("广州市", saved().get(1).getCity());
	}
}
