package com.quameto.app.notecasedocspc;

import com.quameto.app.notecasedocspc.constants.GlobalConstants;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class About extends JFrame {

	public static About frameAbout = new About();
	
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private final Action actionOK = new SwingAction();

	/**
	 * Launch the application.
	 * 
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frameAbout = new About();
					frameAbout.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public About() {
		setResizable(false);
		setTitle("URSafe NoteCase - PC");
		setIconImage(Toolkit.getDefaultToolkit().getImage(About.class.getResource("/resources/notecase_128x128.png")));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 394, 326);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JLabel lblNoteCaseIcon = new JLabel("");
		lblNoteCaseIcon.setIcon(new ImageIcon(About.class.getResource("/resources/notecase_48x48.png")));
		lblNoteCaseIcon.setBounds(10, 0, 48, 48);
		contentPane.add(lblNoteCaseIcon);
		
		JLabel lblHdrAbout = new JLabel("About");
		lblHdrAbout.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHdrAbout.setFont(new Font("Verdana", Font.BOLD, 22));
		lblHdrAbout.setBounds(72, 23, 306, 27);
		contentPane.add(lblHdrAbout);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(0, 59, 388, 2);
		contentPane.add(separator);
		
		String txtAboutHtml = "<html><head><style type=\"text/css\">body { font-family: ";
		txtAboutHtml += "Arial, Helvetica, sans-serif; font-size: 100% } </style>";
		txtAboutHtml += "</head><body>URSafe NoteCase - PC (Desktop Edition)<br /><br />";
		txtAboutHtml += "&copy;2011 Sample Vendor<br />All rights reserved<br />";
		txtAboutHtml += "<a href=\"http://www.vendor.example/app/\">http://www.vendor.example";
		txtAboutHtml += "</a><br /><br />Warning: This computer program is protected by copyright law and";
		txtAboutHtml += "<br />international treaties. Unauthorized reproduction or distribution of";
		txtAboutHtml += "<br />this program, or any portion of it, may result in civil and criminal";
		txtAboutHtml += "<br />penalties.</body></html>";
		
		JEditorPane jepAboutText = new JEditorPane();
		jepAboutText.setFont(new Font("Verdana", Font.PLAIN, 11));
		jepAboutText.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (Exception e1) {
						System.out.println("Error opening link " + e.getURL().toString() + " " + e1.toString());
					}
				}
			}
		});
		jepAboutText.setContentType("text/html");
		jepAboutText.setEditable(false);
		jepAboutText.setText(txtAboutHtml);
		jepAboutText.setBounds(10, 72, 368, 166);
		
		contentPane.add(jepAboutText);
		
		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(0, 249, 388, 2);
		contentPane.add(separator_1);
		
		JLabel lblQuameto = new JLabel("Copyright 2011 © - Sample Vendor");
		lblQuameto.setFont(new Font("Verdana", Font.PLAIN, 9));
		lblQuameto.setBounds(10, 262, 271, 11);
		contentPane.add(lblQuameto);
		
		JLabel lblVersion = new JLabel("");
		lblVersion.setFont(new Font("Verdana", Font.PLAIN, 9));
		lblVersion.setBounds(10, 276, 271, 11);
		contentPane.add(lblVersion);
		lblVersion.setText("Version: " + GlobalConstants.programVersion);
		
		JButton btnOk = new JButton("OK");
		btnOk.setAction(actionOK);
		btnOk.setToolTipText("Close About");
		btnOk.setFont(new Font("Verdana", Font.PLAIN, 11));
		btnOk.setBounds(295, 262, 83, 23);
		contentPane.add(btnOk);
		
	}
	private class SwingAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public SwingAction() {
			putValue(NAME, "OK");
			putValue(SHORT_DESCRIPTION, "Close About");
		}
		public void actionPerformed(ActionEvent e) {
			About.frameAbout.setVisible(false);
		}
	}
}
