package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.persistence.DocumentImageAdapter;
import com.quameto.app.notecasedocspc.util.AESEncryptDecrypt;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Fotos de um documento (Add, Previous/Next, Delete, Close) a partir do Manage Documents e do Search Results.
 */
class PhotoManagementTest {

	private final FrontEndController fec = FrontEndController.getInstance();
	private final File dbDir = new File(System.getProperty("user.home"), "Quameto/URSafeNoteCasePc");

	@Test
	void addBrowseDeleteAndCloseBackToEachCaller() throws Exception {
		Gui.freshState();
		ManageDocuments md = Gui.openManageDocuments(Gui.startBehindLicence(), "secret123");
		Gui.onEdt(() -> {
			((JTextField) Gui.field(md, "txfDocumentCategory")).setText("Bank");
			((JTextField) Gui.field(md, "txfDocumentName")).setText("Card A");
		});
		Gui.click(md, "Save");
		// An empty currUUID becomes null so the wait goes on until Save has given the document an
		// id.
		String uuid = Gui.waitFor(() -> md.currUUID.isEmpty() ? null : md.currUUID);

		clickPicture(md);
		PhotoManagement pm = photos();
		Gui.waitFor(() -> !md.isShowing());
		// The hour is read before and after the add, so a photo stored across an hour change still
		// passes the name check.
		String hour = new SimpleDateFormat("-yyyyMMdd-HH").format(new Date());
		File red = addPhoto(pm, uuid, Color.RED, 1);
		// The 12 characters after the UUID must be a dash, eight date digits, a dash and two hour
		// digits.
		assertTrue(List.of(hour, new SimpleDateFormat("-yyyyMMdd-HH").format(new Date()))
				.contains(red.getName().substring(uuid.length(), uuid.length() + 12)), red.getName());
		// The stored file is encrypted with the document UUID, and its plain bytes must be an
		// image ImageIO can read.
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(AESEncryptDecrypt.pbeDecryptByte(
				uuid, Files.readAllBytes(red.toPath()), red.toString())));
		assertNotNull(stored);
		File blue = addPhoto(pm, uuid, Color.BLUE, 2);
		// The thumbnail source is the photo added last, here the blue one.
		assertTrue(looks(new DocumentImageAdapter().loadLastAddedImage(uuid, 85, 65), Color.BLUE));

		JLabel number = Gui.find(pm, JLabel.class, l -> String.valueOf(l.getText()).matches("\\d+/\\d+"));
		// The viewer opens on the first photo.
		Gui.waitFor(() -> number.getText().equals("1/2"));
		Gui.click(pm, "Next");
		Gui.waitFor(() -> number.getText().equals("2/2"));
		Gui.click(pm, "Previous");
		Gui.waitFor(() -> number.getText().equals("1/2"));
		Gui.click(pm, "Delete");
		Gui.answer("Confirm Delete Photo", "Yes");
		Gui.waitFor(() -> number.getText().equals("1/1"));
		// Delete keeps the file under a name ending in D.ncdx, and such files are no longer
		// counted as photos.
		assertFalse(blue.exists());
		assertTrue(new File(blue.toString().replace(".ncdx", "D.ncdx")).exists());
		assertEquals(1, new DocumentImageAdapter().getNumberOfImages(uuid));

		Gui.click(pm, "Close");
		Gui.waitFor(() -> md.isShowing() && !pm.isDisplayable());
		JLabel thumbnail = Gui.field(md, "imgDocument");
		// With blue gone, the thumbnail must show the remaining red photo.
		Gui.waitFor(() -> looks((ImageIcon) thumbnail.getIcon(), Color.RED));

		// Reaberta, é outra janela que carrega as fotos; o X da janela também volta ao chamador
		clickPicture(md);
		PhotoManagement again = photos();
		// Reopening builds a new window rather than showing the old one.
		assertNotSame(pm, again);
		Gui.waitFor(() -> Gui.find(again, JLabel.class, l -> "1/1".equals(l.getText())) != null);
		Gui.onEdt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
		Gui.waitFor(() -> md.isShowing() && !again.isDisplayable());

		Gui.onEdt(() -> ((JTextField) Gui.field(md, "txfSearch")).setText("Card"));
		Gui.click(md, "Go");
		SearchResults sr = Gui.waitFor(() -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof SearchResults && w.isShowing()).map(w -> (SearchResults) w).findFirst().orElse(null));
		clickPicture(sr);
		PhotoManagement fromSearch = photos();
		Gui.waitFor(() -> !sr.isShowing());
		Gui.click(fromSearch, "Close");
		Gui.waitFor(() -> sr.isShowing() && !fromSearch.isDisplayable());
		// Close returns to whichever window opened the photos, so Manage Documents stays hidden.
		assertFalse(md.isShowing());

		// Uma foto que não se decifra e outra que não é imagem: a miniatura e as outras fotos ainda se veem
		Files.write(new File(dbDir, uuid + "-29991231-235959998.ncdx").toPath(), AESEncryptDecrypt.pbeEncryptByte(uuid, new byte[] {1, 2, 3}));
		Files.write(new File(dbDir, uuid + "-29991231-235959999.ncdx").toPath(), new byte[] {1, 2, 3});
		// The two newest files are unusable, yet a thumbnail must still load.
		assertNotNull(new DocumentImageAdapter().loadLastAddedImage(uuid, 85, 65));
		clickPicture(sr);
		PhotoManagement broken = photos();
		// Unusable files are still counted, so red plus two broken files gives 3.
		JLabel brokenNumber = Gui.waitFor(() -> Gui.find(broken, JLabel.class, l -> "1/3".equals(l.getText())));
		Gui.click(broken, "Next");
		Gui.click(broken, "Next");
		// On the last, unreadable photo the view must keep showing the red image.
		Gui.waitFor(() -> brokenNumber.getText().equals("3/3") && looks((ImageIcon) ((JLabel) Gui.field(broken, "imgDocument")).getIcon(), Color.RED));
	}

	private File addPhoto(PhotoManagement pm, String uuid, Color color, int count) throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 400, 300);
		File jpg = new File("target/photo-" + count + ".jpg");
		ImageIO.write(img, "jpg", jpg);
		Gui.click(pm, "Add");
		JFileChooser chooser = Gui.waitFor(() -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof Dialog && w.isShowing())
				.map(w -> Gui.find(w, JFileChooser.class, c -> true)).filter(c -> c != null).findFirst().orElse(null));
		Gui.onEdt(() -> {
			chooser.setSelectedFile(jpg);
			chooser.approveSelection();
		});
		File[] files = Gui.waitFor(() -> {
			// Deleted photos, ending in D.ncdx, are left out of the count.
			File[] f = dbDir.listFiles((d, n) -> n.startsWith(uuid) && !n.endsWith("D.ncdx"));
			return f.length == count ? f : null;
		});
		// The last name in sorted order is taken as the photo just added.
		Arrays.sort(files);
		return files[count - 1];
	}

	/** A cor no centro da figura (JPEG: perto da cor pintada). */
	private static boolean looks(ImageIcon icon, Color like) {
		BufferedImage img = (BufferedImage) icon.getImage();
		Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2), true);
		// JPEG shifts colours, so the red and blue differences are summed against 60; a red read
		// as (250,3,5) gives 5+5=10. Green is ignored, and alpha must be opaque.
		return c.getAlpha() == 255 && Math.abs(c.getRed() - like.getRed()) + Math.abs(c.getBlue() - like.getBlue()) < 60;
	}

	private static PhotoManagement photos() throws Exception {
		return Gui.waitFor(() -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof PhotoManagement && w.isShowing()).map(w -> (PhotoManagement) w)
				.findFirst().orElse(null));
	}

	/** O clique do usuário na figura do documento. */
	private static void clickPicture(Object frame) {
		JLabel img = Gui.field(frame, "imgDocument");
		// Posted to the EDT without waiting; callers wait for the window the click opens.
		SwingUtilities.invokeLater(() -> img.dispatchEvent(
				new MouseEvent(img, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}
}
