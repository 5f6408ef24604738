/*
 * Runs the EP&R and sonobuoy workflows and checks what the public user gets for chosen stored
 * objects, compared with what GOD gets. publicSurrogate is the shared check: PUBLIC's load must
 * throw SurrogateProvidedException with a surrogate that keeps the id and has a sign post. epnrRun
 * and navalRun build a fresh run and map its invocation and parameter names to ids through
 * WorkflowTest.params, so each test builds its workflow before looking anything up. The cases
 * cover a patient table turned into a digest rendered to a temporary web root, a tuple with
 * columns removed, and data or invocations renamed by policy functions.
 */
package org.mitre.implus.surrogate;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;

import org.junit.Test;
import org.mitre.implus.plusobject.PLUSDigest;
import org.mitre.implus.plusobject.PLUSFileImage;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSTable;
import org.mitre.implus.plusobject.PLUSTuple;
import org.mitre.implus.user.User;
import org.mitre.implus.workflowengine.WorkflowTest;
import org.mitre.implus.workflows.EPNRWorkflow;
import org.mitre.implus.workflows.NavalExerciseWorkflow;

public class WorkflowSurrogatesTest {
	/** What the public user gets for oid: its surrogate, which keeps the id. */
	static PLUSObject publicSurrogate(String oid) throws Exception {
		try {
			// A load that returns without throwing means PUBLIC sees the object itself, which
			// fails below.
			PLUSObject.load(oid, User.DEFAULT_USER_PUBLIC);
		} catch (SurrogateProvidedException e) {
			PLUSObject s = e.getProvidedSurrogate();
			assertEquals(oid, s.getId());
			assertNotNull(s.getSurrogateDetail().getSignPost());
			return s;
		}
		fail("public sees " + oid);
		// Never reached after fail(), but needed for the method to compile.
		return null;
	}

	static Hashtable<String, String> epnrRun() throws Exception {
		new EPNRWorkflow();
		// Many runs share the name across test runs; newestRun picks the one just built.
		return WorkflowTest.params(WorkflowTest.newestRun("EP&R Workflow - Version 2"));
	}

	static Hashtable<String, String> navalRun() throws Exception {
		new NavalExerciseWorkflow();
		return WorkflowTest.params(WorkflowTest.newestRun("Innovation Exchange: Sonobuoy Workflow"));
	}

	@Test
	public void epnrPatientTableGivesPublicItsDigest() throws Exception {
		// Keys take the form "activity direction parameter name", as built by WorkflowTest.params.
		String oid = epnrRun().get("HIPAA-Compliant Aggregator input Patient Records");
		PLUSDigest digest = (PLUSDigest) publicSurrogate(oid);
		assertTrue(PLUSObject.load(oid, User.DEFAULT_USER_GOD) instanceof PLUSTable);

		// The digest page: one GIF of the page's size per histogram, and every cluster has rows.
		File root = Files.createTempDirectory("dig-web").toFile();
		// A ServletContext proxy: getRealPath maps a path under the temporary root, and every
		// other call returns "/implus", which the page uses as the prefix of its image sources.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class<?>[] { ServletContext.class },
				(proxy, m, args) -> m.getName().equals("getRealPath") ? root.getPath() + args[0] : "/implus");
		String html = digest.renderAsHTML(context);
		int clusters = digest.getDigest().size();
		assertTrue(clusters > 0);
		// The heading numbered with the cluster count must appear, so clusters are numbered from 1
		// up to the count.
		assertTrue(html, html.contains("<h4>Cluster " + clusters + "</h4>") && !html.contains("No records"));
		// Captures each GIF path after the "/implus/" prefix so the file can be read back from the
		// temporary root.
		Matcher img = Pattern.compile("src='/implus/(images/[^']+\\.gif)'").matcher(html);
		int images = 0;
		for (; img.find(); images++) {
			BufferedImage gif = ImageIO.read(new File(root, img.group(1)));
			assertEquals(PLUSDigest.DEFAULT_WIDTH, gif.getWidth());
			assertEquals(PLUSDigest.DEFAULT_HEIGHT, gif.getHeight());
		}
		// Five GIFs per cluster: for example, 3 clusters give 15 images.
		assertEquals(5 * clusters, images);
	}

	@Test
	public void sonobuoyBeamTupleIsRedactedForPublic() throws Exception {
		String oid = navalRun().get("Beamformer output Location & Direction Data 1");
		String html = ((PLUSTuple) publicSurrogate(oid)).renderAsHTML();
		// PUBLIC keeps the bearing_deg column and its 47.5 value but loses frequency_hz,
		// amplitude_db and the 142.6 value, while GOD's tuple still has frequency_hz.
		assertTrue(html, html.contains("bearing_deg") && html.contains("47.5"));
		assertFalse(html, html.contains("frequency_hz") || html.contains("amplitude_db") || html.contains("142.6"));
		assertTrue(((PLUSTuple) PLUSObject.load(oid, User.DEFAULT_USER_GOD)).renderAsHTML().contains("frequency_hz"));
	}

	@Test
	public void policyFunctionsWithholdDataContentAndInvocationNames() throws Exception {
		Hashtable<String, String> epnr = epnrRun();
		PLUSString threat = (PLUSString) publicSurrogate(epnr.get("Epidemiological Projector V4 input Bio-Threat Intelligence"));
		assertEquals("National security information", threat.getName());
		assertFalse(threat.getContent().contains("bio-threat"));
		PLUSObject epidem = publicSurrogate(epnr.get("Epidemiological Projector V4"));
		assertTrue(epidem instanceof PLUSInvocation);
		assertEquals("National security information", epidem.getName());
		// This invocation has no protection, so PUBLIC's load returns it directly instead of
		// throwing.
		assertEquals("HIPAA-Compliant Aggregator", PLUSObject.load(epnr.get("HIPAA-Compliant Aggregator"), User.DEFAULT_USER_PUBLIC).getName());

		Hashtable<String, String> naval = navalRun();
		String lofargram = naval.get("Lofargram and Tracking output Lofargram");
		PLUSFileImage image = (PLUSFileImage) PLUSObject.load(lofargram, User.DEFAULT_USER_GOD);
		assertTrue(image.isDataItem());
		assertEquals("images/sensitive-lofargram.jpg", image.getPath());
		PLUSFileImage sanitized = (PLUSFileImage) publicSurrogate(lofargram);
		assertEquals("Sanitized lofargram", sanitized.getName());
		// The sanitized image is renamed and has no path, so the sensitive file is not referenced.
		assertNull(sanitized.getPath());
		assertEquals("Processing step", publicSurrogate(naval.get("Beamformer")).getName());
	}
}
