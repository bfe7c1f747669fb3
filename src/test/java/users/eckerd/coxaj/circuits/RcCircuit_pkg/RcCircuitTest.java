/*
 * Drives a whole RcCircuit through its Swing view as a user would. Each test builds a fresh model
 * on the event thread and finds view elements by their registered names. It clicks, types and
 * selects on that thread, then checks the model's fields and the texts shown. The numbers rest on
 * the defaults: R = 10 Ω, C = 30 µF, f = 1900 Hz and 1e-5 s per step click. Tests that play the
 * simulation sleep so its timer can fire, and close() pauses it before disposing every window.
 */
package users.eckerd.coxaj.circuits.RcCircuit_pkg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.function.Predicate;
import java.util.Arrays;

import javax.swing.*;

import org.colos.ejs.library.LauncherApplet;
import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.opensourcephysics.numerics.rk.CashKarp45;

/** Each job as a user runs it, through the model, its simulation and its view; needs a display (Xvfb). */
class RcCircuitTest {
	RcCircuit model;

	@BeforeEach void start() throws Exception { SwingUtilities.invokeAndWait(() -> model = new RcCircuit(new String[0])); }

	@AfterEach void close() throws Exception {
		// Pausing first stops timer ticks from stepping a model whose windows are being disposed.
		model._pause();
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test void startShowsTheMainWindowWithItsDefaults() {
		JFrame frame = get("mainFrame");
		assertEquals("RC Circuit", frame.getTitle());
		assertEquals(new java.awt.Dimension(780, 425), frame.getSize());
		// Not under EJS, so closing this window would end the program.
		assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
		assertEquals("10.0 \u03A9", text("RField") + this.<JLabel>get("RUnitsLabel").getText());
		assertEquals("30.00 \u00B5F", text("CField") + this.<JLabel>get("CUnitsLabel").getText());
		assertEquals("1.90", text("fField"));
		assertTrue(this.<JCheckBox>get("squareWaveCheck").isSelected());
		assertEquals("Known R & C", this.<JComboBox<?>>get("expBox").getSelectedItem());
		// Known R & C leaves unknownC false.
		assertFalse(get("CUnknownPanel").isVisible());
	}

	@Test void playRunsTheCircuitAndPauseStopsIt() throws Exception {
		click("startStopButton");
		// 500 ms lets the timer fire steps; the 200 ms wait after the pause checks that no further
		// step moves t.
		Thread.sleep(500);
		click("startStopButton");
		double t = model.t;
		Thread.sleep(200);
		assertTrue(t > 0);
		assertEquals(t, model.t);
	}

	@Test void squareWaveChargesTheCapacitorAndFlipsAtTheZeroCrossing() throws Exception {
		for (int i = 0; i < 26; i++) click("stepButton");
		// 26 steps of 1e-5 s give t = 2.6e-4 s.
		assertEquals(2.6e-4, model.t, 1e-12);
		assertEquals(10, model.VS);
		// RC = 10 × 30e-6 = 3e-4 s, so Q = 3e-4 × (1 − e^(−0.867)) ≈ 1.74e-4 C, with a relative
		// tolerance of 1e-4 for solver error.
		assertEquals(30e-6 * 10 * (1 - Math.exp(-2.6e-4 / 3e-4)), model.Q, 1e-4 * model.Q);
		click("stepButton");
		// The sine's first zero after 0 lies at 1/(2 × 1900) ≈ 2.63e-4 s, inside the 27th step;
		// the step still ends at 2.7e-4 s.
		assertEquals(-10, model.VS);
		assertEquals(2.7e-4, model.t, 1e-12);
	}

	@Test void stepMovesOneDisplayStep() throws Exception {
		click("stepButton");
		assertEquals(1e-5, model.t, 1e-15);
		assertEquals(10, model.VS);
	}

	@Test void resetTimeStartsTheRunAgain() throws Exception {
		click("stepButton");
		click("resetTimeButton");
		assertEquals(0, model.t);
		assertEquals(0, model.Q);
		// One point: the trail was emptied and then got the point at t = 0.
		assertEquals(1, points());
	}

	@Test void resetBringsEveryDefaultBack() throws Exception {
		select("Unknown R");
		enter("fField", "3");
		click("startStopButton");
		click("resetButton");
		assertFalse(model._simulation.isPlaying());
		assertEquals(10, model.R);
		// scaledF 1.90 stands for 1900 Hz, a factor of 1000.
		assertEquals(1900, model.f);
		assertEquals("10.0", text("RField"));
		assertEquals("Known R & C", this.<JComboBox<?>>get("expBox").getSelectedItem());
	}

	@Test void frequencyIsClampedAndKeepsTheSourcePhase() throws Exception {
		for (int i = 0; i < 7; i++) click("stepButton");
		// Records the source angle after 7 steps, to compare after each frequency change.
		double angle = Math.sin(model.omega * model.t + model.phase);
		// 12 is above the top of the range, so the field comes back as 10.00 and f as 10000 Hz.
		assertEquals("10.00", enter("fField", "12"));
		assertEquals(10000, model.f);
		// The phase is recomputed for the new omega, so the source angle, and with it VS, does not
		// jump.
		assertEquals(angle, Math.sin(model.omega * model.t + model.phase), 1e-9);
		// 50 hundredths give scaledF 0.50, or 500 Hz; the listener runs because updating is false
		// outside update().
		SwingUtilities.invokeAndWait(() -> this.<JSlider>get("fSlider").setValue(50));
		assertEquals(500, model.f, 1e-9);
		assertEquals("0.50", text("fField"));
		assertEquals(angle, Math.sin(model.omega * model.t + model.phase), 1e-9);
	}

	@Test void untickedSquareWaveGivesASine() throws Exception {
		click("squareWaveCheck");
		assertFalse(model.squareWave);
		for (int i = 0; i < 40; i++) click("stepButton");
		// 40 steps reach t = 4e-4 s, where 10 sin(ωt) ≈ −9.98, so the 1e-9 tolerance tells it
		// apart from a square −10.
		assertEquals(10 * Math.sin(model.omega * model.t), model.VS, 1e-9);
	}

	@Test void resistanceAndCapacitanceFieldsAreClampedAndScaled() throws Exception {
		// Both −3 and 0 are raised to 0.1 Ω, shown with one decimal.
		assertEquals("0.1", enter("RField", "-3"));
		assertEquals("0.1", enter("RField", "0"));
		assertEquals(0.1, model.R);
		// 0 µF is raised to 0.10 µF, that is, C = 1e-7 F.
		assertEquals("0.10", enter("CField", "0"));
		assertEquals(1e-7, model.C, 1e-20);
	}

	@Test void chargeAndCurrentFieldsFollowTheRun() throws Exception {
		select("Unknown C");
		click("stepButton");
		// In Unknown C the charge is shown in µC and halved, in line with the true C being twice
		// the 10.00 shown.
		assertEquals(new DecimalFormat("0.00").format(model.Q * 1e6 / 2), text("QField"));
		assertEquals(new DecimalFormat("0.00").format((model.VS - model.VC) / model.R), text("IField"));
	}

	@Test void experimentsHideAMultiplier() throws Exception {
		select("Unknown C");
		assertEquals("10.00", text("CField"));
		// CField shows 10.00 while C is 20 µF, twice the shown value.
		assertEquals(20e-6, model.C, 1e-18);
		assertTrue(get("CUnknownPanel").isVisible() && get("QMultiplierPanel").isVisible());
		assertEquals(" X", this.<JLabel>get("CMulitplier").getText());
		select("Unknown R");
		// RField shows 4.0 while R is 20 Ω, five times the shown value.
		assertEquals("4.0", text("RField"));
		assertEquals(20, model.R);
		assertTrue(get("RUnknownPanel").isVisible() && get("IMultiplierPanel").isVisible());
		assertFalse(get("CUnknownPanel").isVisible());
		select("Known R & C");
		assertEquals(10, model.R);
		assertEquals(30e-6, model.C, 1e-18);
		assertFalse(get("RUnknownPanel").isVisible());
	}

	@Test void failedStepAsksOnceAndCancelPausesAndYesIgnores() throws Exception {
		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			// R = 0 makes the rate not finite, so the first step fails and opens the question.
			SwingUtilities.invokeAndWait(() -> model.R = 0);
			click("startStopButton");
			JOptionPane question = dialog();
			Thread.sleep(300);
			// Timer ticks keep coming while the dialog is open; the step guard stops them from
			// opening a second one.
			assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).count());
			// Setting the option pane's value closes its dialog as a button press would.
			SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.CANCEL_OPTION));
			Thread.sleep(200);
			assertFalse(model._simulation.isPlaying());
			assertTrue(err.toString().contains("not finite"));
			click("startStopButton");
			JOptionPane again = dialog();
			// Yes ignores further errors: the run goes on with R still 0 and no dialog comes back.
			SwingUtilities.invokeAndWait(() -> again.setValue(JOptionPane.YES_OPTION));
			Thread.sleep(300);
			assertTrue(model._simulation.isPlaying());
			assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
		}
		finally { System.setErr(stderr); }
	}

	@Test void modelPaneHoldsTheWindowContentsAndRuns() throws Exception {
		JComponent[] pane = new JComponent[1];
		// The pane is the window's contents without a frame; the new JFrame is only its owner.
		SwingUtilities.invokeAndWait(() -> pane[0] = RcCircuit.getModelPane(new String[0], new JFrame()));
		ChartPanel plot = (ChartPanel) find(pane[0], c -> c instanceof ChartPanel);
		JButton play = (JButton) find(pane[0], c -> c instanceof JButton && ((JButton) c).getIcon() != null);
		SwingUtilities.invokeAndWait(play::doClick);
		Thread.sleep(500);
		// More than two points show that the pane's own timer ran steps and updated the chart.
		assertTrue(plot.getChart().getXYPlot().getDataset().getItemCount(0) > 2);
	}

	@Test void appletHoldsTheMainWindowContents() throws Exception {
		LauncherApplet applet = new LauncherApplet();
		// With an applet, the main window's contents move into it and the window stays hidden.
		SwingUtilities.invokeAndWait(() -> model = new RcCircuit(null, null, null, applet, null, false));
		assertNotNull(find(applet, c -> c instanceof ChartPanel));
		assertFalse(get("mainFrame").isVisible());
	}

	@Test void startOptionsSetLookAndFeelAndEjsClosing() throws Exception {
		LookAndFeel before = UIManager.getLookAndFeel();
		try {
			// An unreadable screen number must not keep the look and feel option from taking
			// effect.
			System.setProperty("screen", "x");
			RcCircuit._common_initialization(new String[] {"-_lookAndFeel", "nimbus", "-_doNotDecorateWindows"});
			assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
			System.setProperty("screen", "0");
			// An unknown look and feel name leaves the current one in place.
			RcCircuit._common_initialization(new String[] {"-_lookAndFeel", "nosuch"});
			assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
			// Under EJS, closing disposes the window instead of exiting, which would end the test
			// run.
			System.setProperty("osp_ejs", "true");
			model._pause();
			SwingUtilities.invokeAndWait(() -> model = new RcCircuit(new String[0]));
			JFrame frame = get("mainFrame");
			SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			assertFalse(frame.isDisplayable());
		}
		finally {
			System.clearProperty("osp_ejs");
			System.clearProperty("screen");
			UIManager.setLookAndFeel(before);
		}
	}

	@Test void descriptionPageShows() throws Exception {
		// The 558 × 355 size picks the description window out of the open ones.
		JFrame page = (JFrame) Arrays.stream(Window.getWindows())
			.filter(w -> w.isShowing() && w.getWidth() == 558 && w.getHeight() == 355).findFirst().orElseThrow();
		assertEquals("RC Circuit", page.getTitle());
		JEditorPane text = (JEditorPane) find(page, c -> c instanceof JEditorPane);
		assertTrue(text.getText().contains("dQ/dt"));
	}

	@Test void modelCallsSwapTheSolverAndSwitchPages() throws Exception {
		// An unknown solver name gives null.
		assertNull(model._getEventSolver("nope"));
		assertNotNull(model._getEventSolver("ODE Solver method"));
		model._setSolverClass("ODE Solver method", CashKarp45.class);
		model._setPageEnabled("Sqare Wave Crossing", false);
		for (int i = 0; i < 30; i++) click("stepButton");
		// 30 steps reach 3e-4 s, past the crossing near 2.63e-4 s, yet VS stays at 10: the
		// disabled page does the flip.
		assertEquals(10, model.VS);
		model._setPageEnabled("Compute Voltage", false);
		double vc = model.VC;
		click("stepButton");
		// VC stays the same while t moves on, so the disabled page is what sets VC.
		assertEquals(vc, model.VC);
		assertEquals(3.1e-4, model.t, 1e-12);
		model._setPageEnabled("Sqare Wave Crossing", true);
		model._setPageEnabled("Compute Voltage", true);
		for (int i = 0; i < 30; i++) click("stepButton");
		// At 6.1e-4 s the sine is positive again, but the crossing near 5.26e-4 s flipped the
		// level that stayed +10 after the missed one, giving −10.
		assertEquals(-10, model.VS);
	}

	/**
	 * Unchecked cast: each caller names the component type it expects.
	 */
	private <T extends Component> T get(String name) { return (T) model._view.getComponent(name); }

	private String text(String name) { return this.<JTextField>get(name).getText(); }

	private int points() { return this.<ChartPanel>get("voltagePlottingPanel").getChart().getXYPlot().getDataset().getItemCount(0); }

	/**
	 * doClick on the event thread runs the listeners, and so update(), before invokeAndWait
	 * returns.
	 */
	private void click(String name) throws Exception { SwingUtilities.invokeAndWait(() -> this.<AbstractButton>get(name).doClick()); }

	private void select(String experiment) throws Exception {
		SwingUtilities.invokeAndWait(() -> this.<JComboBox<?>>get("expBox").setSelectedItem(experiment));
	}

	/** Types the text and Enter into the field, and returns what the field then shows. */
	private String enter(String name, String text) throws Exception {
		JTextField field = get(name);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			// postActionEvent fires the field's action listeners as Enter would, ending in
			// update().
			field.postActionEvent();
		});
		return field.getText();
	}

	private static JOptionPane dialog() throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, about 5 s in all.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		return fail("no dialog");
	}

	private static Component find(Component component, Predicate<Component> wanted) {
		// Depth-first search that checks a parent before its children and returns the first match,
		// or null.
		if (wanted.test(component)) return component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				Component found = find(child, wanted);
				if (found != null) return found;
			}
		return null;
	}
}
