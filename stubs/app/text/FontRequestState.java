// Stand-in for Material's text appearance state (private in the served library): whether the text
// must be measured again, and the drawable it belongs to.
package text;

import java.lang.ref.WeakReference;

public final class FontRequestState {
	public boolean dirty;
	public final WeakReference owner;

	public FontRequestState(DrawableOwner owner) {
		this.owner = new WeakReference(owner);
	}
}
