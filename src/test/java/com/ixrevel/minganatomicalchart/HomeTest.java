package com.ixrevel.minganatomicalchart;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.ui.activity.sub.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeShowsTitleAndEightSystems() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        assertEquals("慧海解剖查询系统", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(8, ((GridView) home.findViewById(R.id.grid_type)).getAdapter().getCount());
    }
}
