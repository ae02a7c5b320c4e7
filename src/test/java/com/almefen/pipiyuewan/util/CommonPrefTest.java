/*
 * Checks that CommonPref writes a boolean through to the shared-preferences file named
 * COMMONREF_NAME.
 */
package com.almefen.pipiyuewan.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.almefen.pipiyuewan.testutil.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class CommonPrefTest {

    @Test
    public void privacyFlagIsKeptInThePreferenceFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CommonPref.instance(context).getBoolean("key_privacy_policy_agree", false));
        CommonPref.instance(context).putBoolean("key_privacy_policy_agree", true);
        // Reading the file directly, not through CommonPref, shows the value reached the file and
        // not only the instance in memory.
        assertTrue(context.getSharedPreferences(CommonPref.COMMONREF_NAME, Context.MODE_PRIVATE)
                .getBoolean("key_privacy_policy_agree", false));
    }
}
