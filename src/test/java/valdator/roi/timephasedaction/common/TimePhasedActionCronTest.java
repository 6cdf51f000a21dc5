package valdator.roi.timephasedaction.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.util.MetaDbUtil;
import valdator.roi.statistic.timephasedactions.TimePhasedActionSubStatistic;
import valdator.roi.timephasedaction.actions.SendMailAction;

// Time-phased actions - the cron entry runs a due MoveTo action on a stamped object; the SendMail action on the root folder.
class TimePhasedActionCronTest {

	@Test
	void aDueMoveToActionMovesTheObject() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "tpa" + System.nanoTime();
		FolderObjectClientBean source = sc.getRootFolder().createPath(name + "/in");
		FolderObjectClientBean target = sc.getRootFolder().createPath(name + "/done");
		try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + name)) {
			mdu.setString("Class", "valdator.roi.timephasedaction.actions.MoveTo");
			mdu.setString("Parameters/DestinationFolder", "/" + name + "/done");
			mdu.setString("Parameters/SourceFolderDiff", "/" + name + "/in");
			mdu.commit();
		}
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "item.txt", source, new ByteArrayInputStream("x".getBytes()));
		file.setTimePhasedAction(name);
		file.setTimePhasedActionDate(new Date(System.currentTimeMillis() - 60000));
		// actions wait until an object has been left alone (not updated, e.g. by the content extractor, nor locked) for ten seconds
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("TimephasedActions", name);
		long until = System.currentTimeMillis() + 60000;
		while (!target.getId().equals(sc.getGlobalObjectById(file.getId()).getParents()[0].getId()) && System.currentTimeMillis() < until) {
			Thread.sleep(1000);
			new TimePhasedActionCron().runCronJob(sc, name, parameters);
		}

		FolderObjectClientBean parent = sc.getGlobalObjectById(file.getId()).getParents()[0];
		assertEquals(target.getId(), parent.getId());
	}

	@Test
	void sendMailActionOnTheRootFolderWithoutMailSendsNothing() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		String name = "tpa" + System.nanoTime();
		// the root folder's only path holds the root alone; no folder has a mail configured for this action
		assertDoesNotThrow(() -> new SendMailAction().invoke(TimePhasedActionSubStatistic.getInstance(name), sc, sc.getRootFolder(), name));
	}
}
