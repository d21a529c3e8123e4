package io.smartface.haberbesiktas;

import com.garvavex.sprat.SpratAndroidActivity;

/**
 * The launcher activity.
 */
public class A extends SpratAndroidActivity {
}
