/*
 * Tests MyColorChooser by walking its window's view tree. collect gathers views of a type
 * depth-first. swatches returns every ImageView, with the preview m_selectedColorView among them.
 * swatch returns the first non-preview view of a given colour, and button finds a Button by its
 * label. The test picks orange, recreates the chooser as on rotation, then checks the preview and
 * the result of OK. MainScreenTest uses the same helpers to drive the chooser from the settings
 * screen.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorChooserTest {

	/**
	 * Pre-order walk: a view is added before its children, so results follow layout order.
	 */
	private static void collect(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The colour swatches of the grid, then the preview. */
	static List<View> swatches(MyColorChooser chooser) {
		List<View> found = new ArrayList<>();
		collect(chooser.getWindow().getDecorView(), ImageView.class, found);
		return found;
	}

	static View swatch(MyColorChooser chooser, int color) {
		for (View view : swatches(chooser)) {
			// The preview is skipped because after a choice it has the same colour as a grid
			// swatch. A missing colour fails the test with its int value.
			if (view != chooser.m_selectedColorView && MainScreenTest.colorOf((ImageView) view) == color) {
				return view;
			}
		}
		throw new AssertionError("no swatch of colour " + color);
	}

	static Button button(MyColorChooser chooser, String text) {
		List<View> found = new ArrayList<>();
		collect(chooser.getWindow().getDecorView(), Button.class, found);
		for (View view : found) {
			// contentEquals compares with any CharSequence, since getText need not return a
			// String.
			if (text.contentEquals(((Button) view).getText())) {
				return (Button) view;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void turningTheScreenKeepsTheChosenColour() {
		// default_color sets the starting selection. Black makes the orange pick a visible change.
		Intent request = new Intent(RuntimeEnvironment.getApplication(), MyColorChooser.class).putExtra("default_color", Color.BLACK);
		ActivityController<MyColorChooser> controller = Robolectric.buildActivity(MyColorChooser.class, request).setup();
		swatch(controller.get(), MyColor.ORANGE).performClick();

		MyColorChooser chooser = controller.recreate().get();
		assertEquals(MyColor.ORANGE, MainScreenTest.colorOf(chooser.m_selectedColorView));
		button(chooser, chooser.getString(R.string.ok)).performClick();
		// The chooser returns the chosen colour itself as the result code, so orange comes back
		// through getResultCode rather than RESULT_OK.
		assertEquals(MyColor.ORANGE, shadowOf(chooser).getResultCode());
	}
}
