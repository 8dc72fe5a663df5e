/*
 * Robolectric tests for supporting pieces: the start-up initializer's dependency ordering and
 * failures, a Chip's accessibility helper, outline provider and typeface callbacks, and several
 * small runnables and lookups. Each test builds the object under test directly, sets its public
 * fields to the needed state and checks the result on views, nodes or lists. The initializer
 * classes record their create calls in one static list, so the order in which components were
 * built can be asserted.
 */
package chip.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dependency.MissingDependencyException;
import app.reflect.SuppressedMethodLookup;
import app.session.BackPressCallbacks;
import app.session.UiUpdateRunnable;
import app.startup.AppInitializer;
import app.startup.ComponentInitializer;

import com.google.android.material.chip.Chip;
import com.google.android.material.sidesheet.SideSheetBehavior;

import dependency.Dependency;
import errors.AppInitializationException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import text.FontRequestState;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * The list is static and never cleared, so only one test may add to it; otherwise the
	 * exact-list assertion breaks.
	 */
	static final List<String> created = new ArrayList<>();

	/**
	 * First depends on Second, so Second must be created before it.
	 */
	public static class First implements ComponentInitializer {
		public Object create(Context context) {
			created.add("First");
			return "first";
		}

		public List dependencies() {
			return List.of(Second.class);
		}
	}

	public static class Second implements ComponentInitializer {
		public Object create(Context context) {
			created.add("Second");
			return "second";
		}

		public List dependencies() {
			return List.of();
		}
	}

	/**
	 * Cycle names itself as its only dependency, which is the shortest possible cycle.
	 */
	public static class Cycle implements ComponentInitializer {
		public Object create(Context context) {
			return "cycle";
		}

		public List dependencies() {
			return List.of(Cycle.class);
		}
	}

	/**
	 * Every bundle also holds Cycle under a value other than "androidx.startup". This shows that
	 * discovery takes only entries marked with that value; Cycle is built only when it is named
	 * with the marker.
	 */
	private static Bundle startup(String... classes) {
		Bundle bundle = new Bundle();
		bundle.putString(Cycle.class.getName(), "not the marker");
		for (String name : classes) {
			bundle.putString(name, "androidx.startup");
		}
		return bundle;
	}

	@Test
	public void appInitializerRunsDependenciesFirstAndOnce() {
		AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
		// A null bundle is accepted and creates nothing.
		initializer.discoverComponents(null);
		// String carries the marker but is not an initializer, and no exception follows. First
		// pulls in Second as its dependency.
		initializer.discoverComponents(startup(First.class.getName(), String.class.getName()));
		// Second is already built, so naming it again creates nothing new and the list stays
		// Second, First.
		initializer.discoverComponents(startup(Second.class.getName()));
		assertEquals(List.of("Second", "First"), created);
		assertEquals("first", initializer.initializedComponents.get(First.class));
		// A class that cannot be found and a dependency cycle both end in
		// AppInitializationException.
		assertThrows(AppInitializationException.class, () -> initializer.discoverComponents(startup("no.such.Initializer")));
		assertThrows(AppInitializationException.class, () -> initializer.discoverComponents(startup(Cycle.class.getName())));
	}

	@Test
	public void chipCloseIconIsAVirtualView() {
		Chip chip = new Chip(RuntimeEnvironment.getApplication());
		chip.j = new f();
		chip.setText("Tea");
		chip.layout(0, 0, 100, 40);
		ChipAccessibilityHelper helper = new ChipAccessibilityHelper(chip, chip);
		List<Integer> ids = new ArrayList<>();
		chip.j.P = true;
		// With j set and j.P true, only virtual view 0 is listed.
		helper.getVisibleVirtualViews(ids);
		assertEquals(List.of(0), ids);
		List<View> closed = new ArrayList<>();
		chip.m = closed::add;
		ids.clear();
		// Once m holds a listener, virtual view 1 is listed as well.
		helper.getVisibleVirtualViews(ids);
		assertEquals(List.of(0, 1), ids);

		AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
		// Node 1 gets "Remove" plus the chip text as its description, the strip from x 60 to 100
		// as its bounds, and a click action.
		helper.onPopulateNodeForVirtualView(1, node);
		assertEquals("Remove Tea", node.getContentDescription());
		Rect bounds = new Rect();
		node.getBoundsInParent(bounds);
		assertEquals(new Rect(60, 0, 100, 40), bounds);
		assertTrue(node.getActionList().contains(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK));
		// An explicit closeIconContentDescription replaces the built text, while view 0 gets an
		// empty description.
		chip.closeIconContentDescription = "Close";
		helper.onPopulateNodeForVirtualView(1, node);
		assertEquals("Close", node.getContentDescription());
		helper.onPopulateNodeForVirtualView(0, node);
		assertEquals("", node.getContentDescription());
		// Point 80, 20 lies inside the 60 to 100 strip, so it maps to view 1.
		assertEquals(1, helper.getVirtualViewAt(80, 20));
		// Clicking view 1 calls the listener in m with the chip itself.
		assertTrue(helper.onPerformActionForVirtualView(1, AccessibilityNodeInfoCompat.ACTION_CLICK, null));
		assertEquals(List.of(chip), closed);
	}

	@Test
	public void chipOutlineAndTypefaceCallbacks() {
		Chip chip = new Chip(RuntimeEnvironment.getApplication());
		Outline outline = new Outline();
		outline.setAlpha(1f);
		// Without j set, the outline becomes fully transparent: its alpha goes from 1 to 0.
		new ChipOutlineProvider(chip).getOutline(chip, outline);
		assertEquals(0f, outline.getAlpha(), 0f);
		chip.j = new f();
		chip.j.setBounds(0, 0, 80, 20);
		// With j set, the outline is j's bounds, 0, 0, 80, 20.
		new ChipOutlineProvider(chip).getOutline(chip, outline);
		Rect rect = new Rect();
		assertTrue(outline.getRect(rect));
		assertEquals(new Rect(0, 0, 80, 20), rect);

		chip.j.H0 = true;
		chip.j.J = "Coffee";
		// Kind 0 takes the chip: with j.H0 true, a retrieved font sets the chip's text to j.J.
		new ChipTypefaceCallback(chip, 0).onFontRetrieved(null, true);
		assertEquals("Coffee", chip.getText().toString());

		FontRequestState state = new FontRequestState(chip.j);
		// Kind 1 takes a FontRequestState. A synchronous retrieval leaves dirty false, while an
		// asynchronous one sets dirty and gives a positive textWidth. A failure also sets dirty.
		new ChipTypefaceCallback(state, 1).onFontRetrieved(null, true);
		assertFalse(state.dirty);
		new ChipTypefaceCallback(state, 1).onFontRetrieved(null, false);
		assertTrue(state.dirty && chip.j.textWidth > 0);
		state.dirty = false;
		new ChipTypefaceCallback(state, 1).onFontRetrievalFailed(-3);
		assertTrue(state.dirty);
	}

	@Test
	public void smallParts() {
		// The lookup resolves to a method named addSuppressed.
		assertEquals("addSuppressed", SuppressedMethodLookup.addSuppressedMethod.getName());
		// The message is "Missing " followed by the dependency's toString, which here is its name.
		assertEquals("Missing fonts", new MissingDependencyException(new Dependency("fonts")).getMessage());

		View sheet = new View(RuntimeEnvironment.getApplication());
		sheet.layout(0, 0, 300, 500);
		SideSheetBehavior behavior = new SideSheetBehavior();
		behavior.viewRef = new WeakReference<>(sheet);
		// Kind 1 with STATE_HIDDEN moves the 300-wide sheet right by its full width, giving
		// translationX 300.
		new UiUpdateRunnable(behavior, SideSheetBehavior.STATE_HIDDEN, 1).run();
		assertEquals(300f, sheet.getTranslationX(), 0f);
		int[] progress = new int[1];
		// Kind 2 passes 42 to the ProgressListener.
		new UiUpdateRunnable((progress.ProgressListener) value -> progress[0] = value, 42, 2).run();
		assertEquals(42, progress[0]);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fragments = activity.getSupportFragmentManager();
		fragments.beginTransaction().add(new Fragment(), "page").addToBackStack(null).commit();
		// executePendingTransactions commits the fragment and its back-stack entry before the back
		// press.
		fragments.executePendingTransactions();
		// The callback pops the back stack, so no entries remain and the fragment is gone.
		new BackPressCallbacks(fragments).handleOnBackPressed();
		assertEquals(0, fragments.getBackStackEntryCount());
		assertSame(null, fragments.findFragmentByTag("page"));
	}
}
