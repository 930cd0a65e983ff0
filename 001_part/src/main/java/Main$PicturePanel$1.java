import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Mouse adapter that keeps a reference to the panel it was built for.
 */
class Main$PicturePanel$1 extends MouseAdapter {
	final JPanel picturePanel;

	Main$PicturePanel$1(JPanel panel) {
		picturePanel = panel;
	}

	public void mouseMove(MouseEvent e) {
		System.out.println("si");
	}
}
