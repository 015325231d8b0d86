package hd.ihd.live.wallpapers.topwallpapers;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ThemesTest extends AppTest {

    @Test
    public void everyThemeStringNamesAStyleTheAppHolds() throws IllegalAccessException {
        Context context = RuntimeEnvironment.getApplication();
        for (Field field : R.string.class.getFields()) {
            if (!field.getName().endsWith("_theme")) continue;
            String theme = context.getString(field.getInt(null));
            assertNotEquals(theme, 0, context.getResources().getIdentifier(theme, "style", context.getPackageName()));
        }
    }
}
