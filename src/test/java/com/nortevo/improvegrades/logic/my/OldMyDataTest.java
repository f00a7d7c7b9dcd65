/*
 * Checks the older profile screen in the my package. It seeds TableUser with the backend nickname,
 * picks a school and an area by feeding results back as if SelectCityActivity had answered, then
 * edits the nickname, toggles the sex and saves with the title button. The backend user object
 * shows what was saved. Starting MainActivity reloads the profile into TableUser, so a second
 * MyDataActivity can be checked for the saved sex and area.
 */
package com.nortevo.improvegrades.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.db.TableUser;
import com.nortevo.improvegrades.logic.address.SelectCityActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OldMyDataTest {

	@Test
	public void nicknameAndSchoolAreSaved() {
		Store.User user = Backend.signIn(RuntimeEnvironment.getApplication());
		// The screen fills the name field from TableUser, so the table is seeded with the
		// backend's nickname first.
		TableUser.getTableUser(RuntimeEnvironment.getApplication()).setNickName(user.nickname);
		MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		assertEquals(user.nickname, ((EditText) data.findViewById(R.id.MyData_InputName_Text)).getText().toString());
		assertEquals("未绑定", ((Button) data.findViewById(R.id.MyData_BindMobile_But)).getText().toString());

		data.findViewById(R.id.MyData_School_But).performClick();
		Intent pick = shadowOf(data).getNextStartedActivity();
		assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
		// The school pick arrives as the schoolName and schoolCode extras on an OK result.
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("schoolName", "北京四中").putExtra("schoolCode", "s1"));
		data.findViewById(R.id.MyData_City_But).performClick();
		pick = shadowOf(data).getNextStartedActivity();
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cityName", "北京")
				.putExtra("areaName", "西城区").putExtra("areaCode", "110102"));
		// Right after a pick the button joins city and area with no space. A reloaded screen shows
		// them separated by a space.
		assertEquals("北京西城区", ((Button) data.findViewById(R.id.MyData_City_But)).getText().toString());
		((EditText) data.findViewById(R.id.MyData_InputName_Text)).setText("小明");
		// One click toggles the sex to checked, which is saved and read back as 男.
		data.findViewById(R.id.MyData_Sex_But).performClick();

		data.findViewById(R.id.Title_But).performClick();
		Backend.until(() -> "资料已保存".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", user.nickname);
		assertEquals("北京四中", user.school);

		// A reload of the profile shows the sex and the area that were saved.
		Robolectric.buildActivity(MainActivity.class).setup();
		Backend.until(() -> "男".equals(TableUser.getTableUser(data).getSex()));
		MyDataActivity again = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.MyData_Sex_But)).isChecked());
		assertEquals("北京 西城区", ((Button) again.findViewById(R.id.MyData_City_But)).getText().toString());
	}
}
