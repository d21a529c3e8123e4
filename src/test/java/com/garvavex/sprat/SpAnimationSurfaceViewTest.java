/*
 * Checks that the animation view hosts a GLSurfaceView whose renderer forwards the surface
 * callbacks to the engine with the view's native ref. Setting a new ref must not add a second GL
 * view. Hiding and then showing around an animation must rebuild the GL view once while keeping
 * the same renderer. The nested shadow replaces the engine's static entry points and records each
 * call in order.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = SpAnimationSurfaceViewTest.ShadowRenderer.class)
public class SpAnimationSurfaceViewTest extends PageFixture {

    /** The engine's side of the GL animation. */
    @Implements(SpAnimationRenderer.class)
    public static class ShadowRenderer {
        /**
         * Static and shared, so the test clears it before each check.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void AnimationInit(long ref) {
            calls.add("init " + ref);
        }

        @Implementation
        protected static void AnimationResize(long ref, int width, int height) {
            calls.add("resize " + ref + " " + width + "x" + height);
        }

        @Implementation
        protected static void AnimationRender(long ref) {
            calls.add("render " + ref);
        }
    }

    /** What the GL thread does with the view's renderer once its surface exists. */
    static void renderFrame(GLSurfaceView gl) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(gl, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        renderer.onDrawFrame(null);
    }

    @Test
    public void theGlViewRendersTheEnginesAnimation() {
        ShadowRenderer.calls.clear();
        SpAnimationSurfaceView v = add(new SpAnimationSurfaceView(app));
        v.setPosition__N(0, 0, 100, 80, 0, 0);
        v.setNativeObjectRef__N(77);
        idle();
        GLSurfaceView gl = (GLSurfaceView) v.getChildAt(0);
        assertEquals(View.VISIBLE, gl.getVisibility());
        renderFrame(gl);
        assertEquals("[init 77, resize 77 " + gl.getWidth() + "x" + gl.getHeight() + ", render 77]", ShadowRenderer.calls.toString());

        // The new ref goes to the existing renderer, and later frames send 78.
        v.setNativeObjectRef__N(78);
        assertEquals("added once", 1, v.getChildCount());
        v.hideBeforeAnimation();
        assertEquals(0, v.getChildCount());
        v.showAfterAnimation();
        // A second show while the view is already shown adds no further child.
        v.showAfterAnimation();
        idle();
        assertEquals(1, v.getChildCount());
        assertNotSame("rebuilt", gl, v.getChildAt(0));
        ShadowRenderer.calls.clear();
        renderFrame((GLSurfaceView) v.getChildAt(0));
        // A frame on the rebuilt view calls init, resize and render in turn, so the third recorded
        // call is render.
        assertEquals("render 78", ShadowRenderer.calls.get(2));
        assertSame(v.renderer, ReflectionHelpers.getField(v.getChildAt(0), "mRenderer"));
    }
}
