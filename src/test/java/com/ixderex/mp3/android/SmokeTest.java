package com.ixderex.mp3.android;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("%2$d:%5$02d", ctx.getString(R.string.durationformatshort));
    }
}
