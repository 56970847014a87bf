// Stand-in for the embedded native web browser component of chrriis.dj.nativeswing, which no
// registry serves: a plain Swing panel with an address bar and a JEditorPane that loads and shows
// the page it is told to navigate to (as far as Swing's HTML support goes).
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class JWebBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField addressBar = new JTextField();
	private final JEditorPane page = new JEditorPane();

	public JWebBrowser() {
		super(new BorderLayout());
		addressBar.setEditable(false);
		page.setEditable(false);
		add(addressBar, BorderLayout.NORTH);
		add(new JScrollPane(page), BorderLayout.CENTER);
	}

	/**
	 * Shows or hides the address bar above the page.
	 */
	public void setBarsVisible(boolean visible) {
		addressBar.setVisible(visible);
		revalidate();
	}

	/**
	 * Loads the page at the URL; when it cannot be loaded the URL and the reason are shown instead.
	 */
	public void navigate(String url) {
		addressBar.setText(url);
		try {
			page.setPage(url);
		} catch (IOException | RuntimeException e) {
			page.setContentType("text/plain");
			page.setText("The page could not be loaded:\n" + url + "\n\n" + e);
		}
	}
}
