package com.quameto.app.notecasedocspc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quameto.app.notecasedocspc.business.NoteCaseDocsBO;
import com.quameto.app.notecasedocspc.constants.GlobalConstants;
import com.quameto.app.notecasedocspc.model.Elemento;
import com.quameto.app.notecasedocspc.persistence.DocumentImageAdapter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.Random;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Sync: duas cópias do programa (esta JVM é o servidor, cada cliente uma JVM filha com o seu home) sincronizam pelo Synch DB.
 */
class SyncTest {

	@Test
	void twoCopiesExchangeRecordsDeletionsAndPhotosOnlyWithTheSamePassword() throws Exception {
		int port;
		// Port 0 lets the system choose a free port; the socket is closed so the program can bind
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// This JVM opens first on the port and so becomes the server.
		assertTrue(run("open|password-one|" + port).startsWith("Connected as Server"));
		// Drop and Alpha get photos; Drop is deleted later, which must also remove its photo on
		// both sides.
		for (String cmd : new String[] {"save|Shared|Keep|v1", "save|Shared|Drop|x", "photo|Drop", "save|A|Alpha|a", "photo|Alpha"}) {
			run(cmd);
		}
		Process b = copy("b");
		assertEquals("Client LAN connected.", ask(b, "open|password-one|" + port));
		ask(b, "save|B|Beta|b");
		ask(b, "photo|Beta");
		assertEquals("Syncronization finished.", ask(b, "sync"));
		// The server's status bar is checked apart from the client's reply.
		Gui.waitFor(() -> md().lblStatusBar.getText().equals("Syncronization finished."));
		Thread.sleep(1100); // a edição fica num segundo depois da data da sincronização
		run("save|Shared|Keep|v2");
		// The server edits Shared while the client deletes Drop; the next sync must carry both
		// ways.
		ask(b, "delete|Drop");
		assertEquals("Syncronization finished.", ask(b, "sync"));
		Gui.waitFor(() -> md().lblStatusBar.getText().equals("Syncronization finished."));
		String state = run("state");
		// Both copies must end with the same three records, empty notes, and exactly two readable
		// photos.
		assertTrue(state.matches("\\[A/Alpha/a/, B/Beta/b/, Shared/Keep/v2/\\]\\[[^,]+ncdx, [^,]+ncdx\\]"), state);
		assertEquals(state, ask(b, "state"));
		b.destroy();

		Process c = copy("c");
		ask(c, "open|password-two|" + port);
		ask(c, "save|C|Gamma|c");
		// A different password refuses the sync: the client keeps only its own record and the
		// server is unchanged.
		assertTrue(ask(c, "sync").startsWith("Passwords are not equal"));
		assertEquals("[C/Gamma/c/][]", ask(c, "state"));
		Gui.waitFor(() -> md().lblStatusBar.getText().startsWith("Passwords are not equal"));
		assertEquals(state, run("state"));
		c.destroy();
	}

	/** Outra cópia do programa: JVM filha com o mesmo classpath, o seu user.home e as suas preferências. */
	private static Process copy(String name) throws Exception {
		// Each child gets a sibling home named sync-<name>, so the copies never share a database
		// folder.
		String home = new File(System.getProperty("user.home")).getParent() + File.separator + "sync-" + name;
		// The userRoot property gives each child its own preferences, apart from this JVM's.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home, SyncTest.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	private static String ask(Process p, String cmd) throws Exception {
		// Autoflush sends the command at once, so the child is not left waiting on a buffer.
		new PrintWriter(p.getOutputStream(), true).println(cmd);
		StringBuilder reply = new StringBuilder();
		// A reply ends at a newline; at end of stream whatever was read so far is returned.
		for (int ch; (ch = p.getInputStream().read()) != '\n' && ch >= 0;) {
			reply.append((char) ch);
		}
		return reply.toString();
	}

	/** A cópia filha: executa cada linha recebida e responde numa linha (a saída do programa vai para o log). */
	public static void main(String[] args) throws Exception {
		// Kept before the program starts sending stdout to its log, so replies still reach the
		// parent.
		PrintStream out = System.out;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				out.println(run(line));
			} catch (Throwable t) {
				// A failure is sent back as one line, so the parent never waits for a reply that
				// will not come.
				out.println(t);
			}
		}
		// Swing threads would keep the JVM alive once stdin closes, so it exits explicitly.
		System.exit(0);
	}

	private static ManageDocuments md() {
		return FrontEndController.getInstance().getManageDocumentsInstance();
	}

	private static String run(String line) throws Exception {
		String[] a = line.split("\\|");
		switch (a[0]) {
		case "open": // usuário novo: sync ligado na porta dada, banco novo, Open NoteCase
			Gui.freshState();
			Preferences prefs = Preferences.userRoot().node(GlobalConstants.packageName);
			prefs.putBoolean(GlobalConstants.SYNC_ENABLE, true);
			prefs.putInt(GlobalConstants.SYNC_TCP_PORT, Integer.parseInt(a[2]));
			Gui.openManageDocuments(Gui.startBehindLicence(), a[1]);
			// The first non-empty status text is the reply, such as Connected as Server or Client
			// LAN connected.
			return Gui.waitFor(() -> md().lblStatusBar.getText().isEmpty() ? null : md().lblStatusBar.getText());
		case "save": // grava um documento novo ou altera o existente com esse nome
			Gui.select(md(), a[2]);
			Gui.onEdt(() -> {
				text("txfDocumentCategory").setText(a[1]);
				text("txfDocumentName").setText(a[2]);
				text("txaDocumentDetails").setText(a[3]);
			});
			Gui.click(md(), "Save");
			return Gui.waitFor(() -> md().lblStatusBar.getText().contains(a[2]) ? "ok" : null);
		case "photo": // a foto como a Photo Management grava (JPEG cifrado ao lado do banco)
			Gui.select(md(), a[1]);
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			Random r = new Random(1);
			// 40000 is 200×200 pixels: column i%200, row i/200. The fixed seed gives every photo
			// the same noise.
			for (int i = 0; i < 40000; i++) {
				img.setRGB(i % 200, i / 200, r.nextInt());
			}
			new DocumentImageAdapter().encryptAndWriteImage(md().currUUID, img);
			return "ok";
		case "delete":
			Gui.select(md(), a[1]);
			Gui.click(md(), "Delete");
			Gui.answer("Confirm Delete record", "Yes");
			return Gui.waitFor(() -> md().lblStatusBar.getText().contains("Deleted") ? "ok" : null);
		case "sync": // depois que somem as mensagens de 3 s das gravações, que apagariam a da sincronização
			Gui.waitFor(() -> md().lblStatusBar.getText().isEmpty());
			Gui.click(md(), "Synch DB");
			return Gui.waitFor(() -> {
				String s = md().lblStatusBar.getText();
				return s.startsWith("Syncronization") || s.startsWith("Passwords") ? s : null;
			});
		default: // state: os registros do cofre e as fotos que abrem, ordenados
			TreeSet<String> docs = new TreeSet<>();
			for (Elemento e : NoteCaseDocsBO.getInstance().getLista()) {
				docs.add(e.getDocumentCategory() + "/" + e.getDocumentName() + "/" + e.getDocumentDetails() + "/" + e.getDocumentNotes());
			}
			TreeSet<String> photos = new TreeSet<>();
			File dir = new File(GlobalConstants.databasePath);
			for (String n : dir.list((d, n) -> n.endsWith(".ncdx"))) {
				// The first 36 characters of a photo name are the document UUID, which is its key;
				// only photos that decrypt are listed.
				if (new DocumentImageAdapter().readAndDecryptImage(n.substring(0, 36), dir + File.separator + n) != null) {
					photos.add(n);
				}
			}
			// Prints the two sorted sets back to back, such as [A/Alpha/a/][x.ncdx].
			return docs + "" + photos;
		}
	}

	private static JTextComponent text(String name) {
		return Gui.field(md(), name);
	}
}
