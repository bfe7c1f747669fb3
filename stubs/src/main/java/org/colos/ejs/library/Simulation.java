// Stand-in for the simulation runtime library's Simulation (not served here): joins a model to its view
// and runs it on a Swing timer.
package org.colos.ejs.library;

import java.awt.Component;
import java.awt.Window;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.text.html.HTMLDocument;

import org.colos.ejs.library.utils.TranslatorUtil;
import org.colos.ejs.library.utils.VideoUtilClass;

public abstract class Simulation {
	protected TranslatorUtil translatorUtil;
	protected VideoUtilClass videoUtil;
	private Model model;
	private View view;
	private boolean underEjs, stepping;
	private int stepsPerDisplay = 1;
	private final Timer timer = new Timer(100, e -> step());

	public static void setPathToLibrary(String path) {}
	public void setCodebase(URL codebase) {}
	/** The stand-in has no arguments of its own. */
	public void processArguments(String[] args) {}
	public abstract String getMainWindow();

	public void setModel(Model model) { this.model = model; }
	public Model getModel() { return model; }
	public View getView() { return view; }
	/** Stores the view, gives its elements their texts and shows the main window. */
	public void setView(View view) {
		this.view = view;
		setViewLocale();
		Component main = view.getComponent(getMainWindow());
		if (main instanceof Window) main.setVisible(true);
	}
	protected void setViewLocale() {}

	public void setUnderEjs(boolean underEjs) { this.underEjs = underEjs; }
	public boolean isUnderEjs() { return underEjs; }
	public void setFPS(int fps) { timer.setDelay(1000 / fps); }
	public void setStepsPerDisplay(int steps) { stepsPerDisplay = steps; }
	public void setAutoplay(boolean autoplay) { if (autoplay) play(); }

	public boolean isPlaying() { return timer.isRunning(); }
	public void play() { timer.start(); }
	public void pause() { timer.stop(); }

	public void reset() {
		pause();
		model._resetModel();
		model._initializeSolvers();
		model._initializeModel();
		model._updateModel();
		view.clearData();
		view.update();
	}

	/**
	 * Steps the model stepsPerDisplay times and updates the view. No step starts while another runs (the
	 * model's error dialog opens inside a step), and a pause from within a running step ends it.
	 */
	public void step() {
		if (stepping) return;
		stepping = true;
		boolean playing = isPlaying();
		try {
			for (int i = 0; i < stepsPerDisplay && (isPlaying() || !playing); i++) model._stepModel();
			model._updateModel();
			view.update();
		}
		finally { stepping = false; }
	}

	public String getEjsString(String key) {
		switch (key) {
			case "ODEError.Continue": return "The ODE solver failed. Ignore any further errors?\n"
				+ "Yes: ignore them. No: go on. Cancel: pause.";
			case "Error": return "Error";
			default: return key;
		}
	}

	/** Shows the HTML page at that class path in a window of that title and size. */
	public void addDescriptionPage(String title, String path, int width, int height) {
		try {
			URL url = getClass().getClassLoader().getResource(path);
			JEditorPane page = new JEditorPane();
			page.setContentType("text/html");
			page.setEditable(false);
			// Read at once: a page loaded in the background may be laid out while it is still being read.
			HTMLDocument document = (HTMLDocument) page.getDocument();
			document.setBase(url);
			page.read(url.openStream(), document);
			JFrame frame = new JFrame(title);
			frame.add(new JScrollPane(page));
			frame.setSize(width, height);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setLocationByPlatform(true);
			frame.setVisible(true);
		}
		catch (Exception exc) { System.err.println("No description page " + path + ": " + exc); }
	}
}
