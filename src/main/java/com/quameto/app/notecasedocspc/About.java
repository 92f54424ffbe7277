package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.eclipse.wb.swing.FocusTraversalOnArray;

/**
 * About window. The visible window is frameAbout, built in initialize, and FrontEndController
 * shows and disposes only that frame.
 */
public class About extends JFrame {

	private static final long serialVersionUID = 1L;
	public JFrame frameAbout;

	private JPanel contentPane;
	
	// Some menu elements
	private final Action actionClose = new ActionClose();

	private static FrontEndController fec;
	private static TimerControl tc;

	/**
	 * Create the JFrame.
	 */
	public About() {
		
		// fec and tc are static, so each new About overwrites the shared references. The listeners
		// read them when an event fires.
		fec = FrontEndController.getInstance();
		tc = TimerControl.getInstance();
		
		this.initialize();
		
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		
		this.frameAbout = new JFrame();
		this.frameAbout.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Any mouse movement over this window restarts the TimerControl countdown at its
				// preferred value.
				tc.setTimeToHide(tc.getPrefTimeToHide());
			}
		});
		// The minimum size equals the initial bounds (400x345). The window can grow, but it cannot
		// shrink below the size the layout was designed for.
		this.frameAbout.setMinimumSize(new Dimension(400, 345));
		this.frameAbout.setTitle("URSafe NoteCase - PC");
		this.frameAbout.setIconImage(Toolkit.getDefaultToolkit().getImage(About.class.getResource("/resources/notecase_128x128.png")));
		// Closing this window from its title bar ends the whole application. Only the Close button
		// returns to ManageDocuments.
		this.frameAbout.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frameAbout.setBounds(100, 100, 400, 345);
		this.contentPane = new JPanel();
		
		JLabel lblNoteCaseIcon = new JLabel("");
		lblNoteCaseIcon.setIcon(new ImageIcon(About.class.getResource("/resources/notecase_48x48.png")));
		
		JLabel lblHdrAbout = new JLabel("About");
		lblHdrAbout.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHdrAbout.setFont(new Font("Verdana", Font.BOLD, 22));
		
		JSeparator separator = new JSeparator();
		
		String txtAboutHtml = "<html><head><style type=\"text/css\">" +
			"body { font-family: ";
			txtAboutHtml += "Arial, Helvetica, sans-serif; font-size: 100% } </style>";
			txtAboutHtml += "</head><body>" +
	             "URSafe NoteCase - PC (Desktop Edition)<br /><br />";
			txtAboutHtml += "&copy;2011-2015 Example Works<br />All rights reserved" +
	             "<br />";
			txtAboutHtml += "<a href=\"http://www.exampleworks.example/home/\">http://www.exampleworks.example</a><br /><br />" +
	             "Warning: This computer program is protected by copyright law and ";
			txtAboutHtml += "international treaties. Unauthorized reproduction or distribution of ";
			txtAboutHtml += "this program, or any portion of it, may result in civil and criminal ";
			txtAboutHtml += "penalties.</body></html>";
	
		JEditorPane jepAboutText = new JEditorPane();
		jepAboutText.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		jepAboutText.setFont(new Font("Verdana", Font.PLAIN, 11));
		jepAboutText.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only a click (ACTIVATED) opens the browser. Hover events (ENTERED/EXITED) are
				// ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						// browse can throw, for example when the platform has no desktop support
						// or the URL is not a valid URI. Any failure is only printed to standard
						// output, and no dialog is shown.
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (Exception e1) {
						System.out.println("Error opening link "+e.getURL().toString()+" "+e1.toString());
					}
				}

			}
		});
		// The content type must be set before setText; otherwise the markup would be shown as
		// plain text.
		jepAboutText.setContentType("text/html");
		// Hyperlink events are only delivered while the pane is not editable, so the link in the
		// text depends on this line.
		jepAboutText.setEditable(false);
		jepAboutText.setText(txtAboutHtml);
		
		JSeparator separator_1 = new JSeparator();
		
		JLabel lblQuameto = new JLabel("© 2011-2015 - Example Works Ltd");
		lblQuameto.setFont(new Font("Verdana", Font.PLAIN, 9));
		
		JLabel lblVersion = new JLabel("");
		lblVersion.setFont(new Font("Verdana", Font.PLAIN, 9));
		lblVersion.setText("Version: "+GlobalConstants.programVersion);
		
		JButton btnClose = new JButton("Close");
		btnClose.setSelected(true);
		btnClose.setAction(actionClose);
		btnClose.setToolTipText("Close About");
		btnClose.setFont(new Font("Verdana", Font.PLAIN, 11));
		
		// Components with Short.MAX_VALUE as their maximum stretch with the window. The numbers
		// 399, 379 and 304 are only preferred widths.
		GroupLayout gl_contentPane = new GroupLayout(this.frameAbout.getContentPane());
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addComponent(separator_1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
				.addComponent(separator, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(jepAboutText, GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(lblNoteCaseIcon)
							.addGap(27)
							.addComponent(lblHdrAbout, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addComponent(lblQuameto, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
								.addGroup(gl_contentPane.createSequentialGroup()
									.addComponent(lblVersion, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
									.addGap(100)))
							.addGap(53)
							.addComponent(btnClose, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblNoteCaseIcon)
						.addComponent(lblHdrAbout, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jepAboutText, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
					.addGap(11)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addComponent(lblQuameto)
							.addGap(3)
							.addComponent(lblVersion))
						.addComponent(btnClose))
					.addContainerGap())
		);
		this.frameAbout.getContentPane().setLayout(gl_contentPane);
		contentPane.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {btnClose}));
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {btnClose}));

	}
	
	private class ActionClose extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ActionClose() {
			putValue(NAME, "Close");
			putValue(SHORT_DESCRIPTION, "Close About");
		}
		public void actionPerformed(ActionEvent e) {
			// hideDisposeAbout clears the controller's reference, so the next showAbout builds a
			// fresh window.
			fec.hideDisposeAbout();
			fec.showManageDocuments();
		}
	}

}
