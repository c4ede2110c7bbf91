/*
 * Contract for layout managers that map fling velocity to snap positions.
 */
package app.download.ui.views;

public interface ISnappyLayoutManager {
	int getPositionForVelocity(int velocityX, int velocityY);

	int getFixScrollPos();
}
