/*
 * Entry point that parses command-line flags, builds the single Problem, and either wires the
 * Swing panels around it or, with -novis, runs without windows. The static fields hold the one
 * instance of each part that the others reach through Main. Main.move is the monitor for handing
 * clicks over, and Main.lock guards board rebuilding. Parameters in paramNames are read and
 * written by reflection on Problem's fields, so each name must match a Problem field. Messages go
 * to standard output without windows and to the Errors panel otherwise.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class Main {
	static Object lock = new Object();
	
	/**
	 * Each name is both a flag (-line) and the name of a Problem field set by reflection; its
	 * index here is also the index of its Controls text field.
	 */
	static String []paramNames = new String[] {
		"line"
	};
	
	static Object move = new Object();
	
	static Controls controls;
	static Display display;
	static Errors errors;
	static Problem problem;
	
	static Runner runner;
	
	static boolean novis;

	static String process = "Enter your executable and its arguments here";
	static void setProcess(String str) {
		process = str;
		// Before the GUI exists only the static is stored; Controls later uses it as the field's
		// starting text.
		if(controls != null) controls.fileName.setText(process);				
	}
	
	public static void main(String[] args) {
		boolean go=false;
		int joined = 0;

		// Problem must exist before the flags are read, since parameter flags write into it at
		// once.
		problem = new Problem();
		
		for(int i=0; i<args.length; i++) {
			if(args[i].equals("-exec"))
				setProcess(args[i+1]);
			else if(args[i].equals("-go"))
				go = true;
			else if(args[i].equals("-novis")) {
				novis = true;
				// -novis implies -go, since with no window there is no Restart button to begin a
				// run.
				go = true;
			}
			else if(args[i].equals("-onewindow"))
				joined = 1;
			else {
				for(int j=0; j<paramNames.length; j++) {
					if(args[i].equals("-"+paramNames[j])) {
						setParameter(j, args[i+1]);
					}
				}
			}
		}
		
		if(!novis) {
			errors = new Errors();
			problem.errors = errors;
			
			display = new Display(problem);
			runner = new Runner(problem, display);
			controls = new Controls(problem, display, runner, errors);

			// Builds the board from the line parameter, which a flag may have changed.
			problem.generate(getLine());
			
			if(joined != 0) {
				JFrame f = new JFrame("Multiplayer Reversi");
				JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, display, errors);
				f.getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				
				f.addWindowListener(new Closer());
				
				c.weightx = 1;
				c.weighty = 0;
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 0;
				f.add(controls, c);
				c.gridy = 1;
				c.weighty = 1;
				f.add(pane, c);
				f.setSize(600, 600);
				f.setVisible(true);
			}else{
				JFrame c = new JFrame("Controls");
				JFrame v = new JFrame("Visualizer");
				JFrame m = new JFrame("Messages");
				
				Closer closer = new Closer();
				c.addWindowListener(closer);
				v.addWindowListener(closer);
				m.addWindowListener(closer);
				
				c.add(controls);
				v.add(display);
				m.add(errors);
				c.setSize(600, 200);
				v.setSize(600, 500);
				m.setSize(600, 200);
				c.setLocation(0, 0);
				v.setLocation(0, 200);
				m.setLocation(0, 700);
				c.setVisible(true);
				v.setVisible(true);
				m.setVisible(true);
			}
			
			for(int i=0; i<paramNames.length; i++)
				controls.params[i].setText(getParameter(paramNames[i]).toString());
		}else{
			// Without windows the runner gets a null display.
			runner = new Runner(problem, null);
			problem.generate(getLine());
		}
		
		if(go) {
			runner.start(true);
		}
	}
	
	public static void setParameter(int i, String s) {
		String param = paramNames[i];
		try {
			Field f = problem.getClass().getDeclaredField(param);
			// Only int, long and double fields are converted; a field of any other type is left
			// unchanged, yet the text field is still updated.
			if(f.getType().getName().equals("int"))
				f.set(problem, new Integer(s));
			else if(f.getType().getName().equals("long"))
				f.set(problem, new Long(s));
			else if(f.getType().getName().equals("double"))
				f.set(problem, new Double(s));
			if(controls != null) controls.params[i].setText(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Object getParameter(String param) {
		try {
			return problem.getClass().getDeclaredField(param).get(problem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static class Closer implements WindowListener {
		@Override public void windowActivated(WindowEvent e) {}
		@Override public void windowDeactivated(WindowEvent e) {}
		@Override public void windowOpened(WindowEvent e) {}
		
		@Override
		public void windowClosing(WindowEvent e) {
			// Closing any one of the windows stops the runner and ends the whole program.
			runner.stop();
			System.exit(0);
		}
		@Override public void windowClosed(WindowEvent e) {}
		@Override public void windowIconified(WindowEvent e) {}
		@Override public void windowDeiconified(WindowEvent e) {}
	}

	public static String getProcess() {
		// With the GUI up, the text in the field takes precedence over the -exec value.
		if(controls != null)
			return controls.fileName.getText();
		else
			return process;
	}

	/**
	 * static synchronized locks on Main.class, so messages from several threads are appended one
	 * at a time.
	 */
	static synchronized void addMessage(String err) {
		if(novis) {
			System.out.print(err);
		}else{
			errors.addMessage(err);
			display.repaint();
		}
	}
	
	public static void addFatalError(String err) {
		// Adds the newline that addMessage does not add itself.
		addMessage(err+'\n');
	}
	
	public static int getLine() {
		// The line index into weights.txt that Problem.init loads.
		return problem.line;
	}
}
