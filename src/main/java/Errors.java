import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Messages panel: the player program's stderr and the runner's messages, appended as given.
 */
public class Errors extends JScrollPane {
	JTextArea text = new JTextArea();
	
	public Errors() {
		text.setEditable(false);
		setViewportView(text);
	}
	
	public void addMessage(String err) {
		text.append(err);
	}
	
	public void reset() {
		text.setText("");
	}
}
