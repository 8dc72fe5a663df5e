// Stand-in for Material's text-drawable delegate type (private in the served library): what a
// FontRequestState redraws once its font arrives.
package text;

public interface DrawableOwner {
}
