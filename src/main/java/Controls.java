/*
 * Builds the control panel that drives a Runner over a shared Problem and Display. A speed slider
 * sets the runner's pause. There is one text field per Main.paramNames entry, and buttons restart,
 * stop, pause and single-step the run. Restart, and the Step fallback, rebuild the Problem from
 * the first field, repaint the Display, clear the Errors panel and then start the Runner, in that
 * order. The executable path typed or chosen in fileName is what Main.getProcess reads back once
 * this panel exists.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Controls extends JPanel {
	Runner runner;
	Display display;
	Problem problem;
	Errors errors;
	JTextField fileName;
	
	JTextField []params;
	JCheckBox manual;
	
	int initspeed = 100;
	
	public Controls(Problem problem, Display display, Runner runner, Errors errors) {
		this.errors = errors;
		this.problem = problem;
		this.display = display;
		this.runner = runner;
		
	    // The slider is created at initspeed before its listener is attached, so this starting
	    // value does not reach runner.setPause; only later moves of the knob do.
	    JSlider speed = new JSlider(JSlider.HORIZONTAL, 0, 100, initspeed);  
	    speed.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evnt) {
				// Worked values: at 100 the pause is 0 and at 80 it is 20. Below 80 the formula
				// gives 5000 at 0, and since 0.9333^80 is about 0.004 it gives about 20 at 80, so
				// the two branches meet.
				JSlider source = (JSlider)evnt.getSource();
				// top of the range maps linearly to short pauses, the rest decays exponentially from 5000
				if(source.getValue() >= 80)
					Controls.this.runner.setPause(100-source.getValue());
				else
					Controls.this.runner.setPause((int)(5000*Math.pow(0.9333096363135965, source.getValue())));
			}
	    });
 
	    //Turn on labels at major tick marks.
	    speed.setMajorTickSpacing(20);
	    speed.setMinorTickSpacing(5);
	    speed.setPaintTicks(true);
	    speed.setPaintLabels(true);
	    speed.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
	    
	    JPanel t = new JPanel();
	    t.setLayout(new BoxLayout(t, BoxLayout.PAGE_AXIS));
	   
	    JLabel label = new JLabel("Speed");
	    label.setAlignmentX(Component.CENTER_ALIGNMENT);
	    speed.setPreferredSize(new Dimension(400, 60));
	    
	    t.add(label);
	    t.add(speed);
	    
	    JPanel problemPanel = new JPanel();
	    problemPanel.setLayout(new BoxLayout(problemPanel, BoxLayout.LINE_AXIS));
	    JPanel problemPanel2 = new JPanel();
	    problemPanel2.setLayout(new BoxLayout(problemPanel2, BoxLayout.LINE_AXIS));
	    
	    
	    // One field per parameter name, in the same order, so params[i] lines up with the index i
	    // that Main.setParameter takes.
	    params = new JTextField[Main.paramNames.length];
		for(int i=0; i<Main.paramNames.length; i++) {
			params[i] = new JTextField(Main.getParameter(Main.paramNames[i]).toString());
			// A second row is used only with more than four parameters; then indices past half the
			// count go there, e.g. with six, only indices 4 and 5 (i > 3). With the single "line"
			// parameter everything stays in the first row.
			if(i > params.length/2 && params.length > 4) {
				problemPanel2.add(new Label(Main.paramNames[i]+": "));
				problemPanel2.add(params[i]);
			} else {
				problemPanel.add(new Label(Main.paramNames[i]+": "));
				problemPanel.add(params[i]);
			}
		}
		
		problemPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		problemPanel2.setAlignmentX(Component.CENTER_ALIGNMENT);
	   
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
		
		final JButton generate = new JButton("Generate");
		final JButton newParameters = new JButton("New Parameters");
		final JButton restart = new JButton("Restart");
		manual = new JCheckBox("Manual");
		final JButton stop = new JButton("Stop");
		final JButton pause = new JButton("Pause");
		final JButton step = new JButton("Step");
		
		buttons.add(restart);
		buttons.add(stop);
		buttons.add(pause);
		buttons.add(step);
		buttons.add(manual);
		
		restart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Controls.this.runner.stop();
	    		// Stopping first and then waiting 20 ms orders the restart, so the old run is
	    		// halted before generate replaces the board.
	    		try {	Thread.sleep(20);	} catch(Exception err) {	err.printStackTrace();	}	
	    		// Field text is written back into Problem before generating, so the line and other
	    		// parameters come from what is typed.
	    		for(int i=0; i<params.length; i++)
		    		Main.setParameter(i, params[i].getText());
	    		// The first field is parsed as the line index; non-integer text throws out of this
	    		// listener.
	    		Controls.this.problem.generate(Integer.parseInt(params[0].getText()));
	    		// Repaint, clear old messages, then start with true; the Step fallback below
	    		// starts with false instead.
	    		Controls.this.display.repaintSim(false);
	    		Controls.this.errors.reset();
	    		Controls.this.runner.start(true);
			}
		});
		
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Controls.this.runner.stop();
			}
		});
		
		pause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Controls.this.runner.pause();
			}
		});
		
		step.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// When step reports false, the board is rebuilt from the line field, the
					// runner is started with false and one step is taken at once, so a single
					// press still advances a move.
					boolean b = Controls.this.runner.step();
					if(!b) {
			    		Controls.this.problem.generate(Integer.parseInt(params[0].getText()));
			    		Controls.this.display.repaintSim(false);
			    		Controls.this.errors.reset();
			    		Controls.this.runner.start(false);
			    		Controls.this.runner.step();
					}
				} catch(Exception err) {
					// Any exception here, including non-integer text in the line field, is
					// reported through Main.addFatalError instead of leaving the listener, unlike
					// Restart.
					Main.addFatalError(err.getMessage());
				}
			}
		});
		
		
		
		
		JPanel file = new JPanel();
		final JButton select = new JButton("Select Executable");
		// Starts with Main.process, which -exec may have set before this panel was built; from
		// then on Main.getProcess reads this field instead.
		fileName = new JTextField(Main.process);
	    
		file.add(select); file.add(fileName);
		file.setLayout(new BoxLayout(file, BoxLayout.LINE_AXIS));
		select.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				// Cancelling the dialog leaves the field as it was.
				int returnVal = chooser.showOpenDialog(Controls.this);
				if(returnVal == JFileChooser.APPROVE_OPTION)
					fileName.setText(chooser.getSelectedFile().getPath());
			}
		});
		
		JPanel editor = new JPanel();
		editor.setLayout(new BoxLayout(editor, BoxLayout.PAGE_AXIS));
		editor.add(problemPanel);
		// Matches the row split above: the second row is added only when it can have received
		// fields.
		if(params.length > 4)
			editor.add(problemPanel2);
		editor.add(buttons);
		editor.add(file);

		add(t, BorderLayout.NORTH);
		add(editor, BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(400, 200));
	}
	
}
