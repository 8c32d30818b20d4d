/*
 * Robolectric test of the hospital picker: the paged nearby list, the province and city wheels,
 * the search box, and adding a hospital by typed name, which is returned as the picker's result.
 * names turns the adapter into a list of hospital names. drag moves a wheel with real touch
 * events. Lists are compared by exact names, with a null entry at the end.
 */
package com.selbetor.chatui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.profile.HospitalActivity;
import com.selbetor.chatui.widget.ScrollerNumberPicker;
import com.selbetor.model.domain.model.Hospital;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HospitalJobTest extends AccountTestBase {

    @Test
    public void nearbyListWheelsSearchMorePagesAndAddedName() {
        HospitalActivity h = open(HospitalActivity.class, new Intent());
        ListView list = h.findViewById(R.id.hospital_lv);
        assertEquals("东城区", text(h, R.id.hospital_city));
        // The first page of nearby hospitals has 20 entries.
        waitFor("the nearby list", () -> list.getAdapter().getCount() == 20);
        // Loading the next page brings the count to 23: 22 hospitals plus a null item at index 22.
        h.onLoad(1);
        waitFor("the next page", () -> list.getAdapter().getCount() == 23);
        assertEquals("天坛社区卫生服务中心", ((Hospital) list.getAdapter().getItem(21)).getName());
        assertNull(list.getAdapter().getItem(22));
        // Clicking the null last item leaves the picker open.
        shadowOf(list).performItemClick(22);
        assertFalse(h.isFinishing());

        click(h, R.id.hospital_city);
        // The wheels open as a popup window, found as the latest popup shown in the application.
        PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(wheels.isShowing());
        ScrollerNumberPicker province = wheels.getContentView().findViewById(R.id.wheel_province);
        // Twelve rows up on the province wheel selects 广东省.
        drag(province, 12);
        assertEquals("广东省", province.getSelectedText());
        wheels.getContentView().findViewById(R.id.wheel_ok).performClick();
        // OK reloads the list with the chosen city's hospitals, again followed by a null entry.
        waitFor("the city's hospitals", () -> names(list).equals(Arrays.asList("深圳市人民医院", "北京大学深圳医院", null)));
        assertEquals("深圳市", text(h, R.id.hospital_city));

        ((SearchView) h.findViewById(R.id.hospital_search)).setQuery("协和", true);
        // Passing true submits the query, which triggers the search.
        waitFor("the search result", () -> names(list).equals(Arrays.asList("北京协和医院", null)));

        click(h, R.id.hospital_addbtn);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.hospital_add_view)).setText("平安社区诊所");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picker to close", h::isFinishing);
        // Adding a typed name finishes the picker with result code 101 and the name in the "name"
        // extra.
        assertEquals(101, shadowOf(h).getResultCode());
        assertEquals("平安社区诊所", shadowOf(h).getResultIntent().getStringExtra("name"));
    }

    private static List<String> names(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Null items stay null in the result, so a trailing null entry can be compared too.
        for (int i = 0; i < a.getCount(); i++) names.add(a.getItem(i) == null ? null : ((Hospital) a.getItem(i)).getName());
        return names;
    }

    /** Drags the wheel up by the given number of rows, as a finger would. */
    private static void drag(View wheel, int rows) {
        // One row is 40 dp converted to pixels. At density 1.0 a row is 40 px, so 12 rows move the
        // finger from y 500 to 500 - 480 = 20.
        float row = 40 * wheel.getResources().getDisplayMetrics().density, y = 500;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent 50 ms apart at the same x, so only the vertical distance
        // moves the wheel.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }
}
