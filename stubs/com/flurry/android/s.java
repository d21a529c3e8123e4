// Stand-in for the Flurry SDK's catalogue header view: a plain View.
package com.flurry.android;

import android.content.Context;
import android.view.View;

final class s extends View {
    s(CatalogActivity activity, Context context) {
        super(context);
    }
}
