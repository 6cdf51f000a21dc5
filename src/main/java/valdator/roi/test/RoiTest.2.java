package valdator.roi.test;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.RoiTransactionHandler;

public class RoiTest extends TestLowLevel {

	// Replays a fixed sequence of random-access writes and reads in many chunks,
	// then checks the written marker and the resulting file size.
	private void testDBRandomAccessFile_5 ()throws Exception {
		RoiTransactionHandler rth = null;
		// The test name is passed to the check helpers at the end.
		String test = "testDBRandomAccessFile_5";
		try{
			// All the sessions, the checks and the delete run inside this one transaction.
			rth = new RoiTransactionHandler();
			rth.begin();
			
			FileObjectClientBean file = createRandomTestFile();
			DataBaseProperties prop = new DataBaseProperties();
			/* chunklength */ prop.getContentTransferBufferSize();

			// The cast throws ClassCastException if the bean does not implement ContentInterface.
			DbRandomAccessFile randomFile = ((ContentInterface)file).getRandomAccessFile();
			byte[] ba;

			// The buffer holds 524288 bytes, and the largest single read is 32768, so every read
			// fits. Each read starts at index 0 and replaces the previous contents.
			ba = new byte[524288];

			// Each range is written in two steps. First a single byte goes at the range's last
			// offset, which makes the file reach that length. Then the whole range is written from
			// its start, overwriting that byte. Here the byte goes at 3, and the 4-byte write at 0
			// then covers 0..3.
			randomFile.seek(3);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(0);
			randomFile.write(new byte[4], 0, 4);

			// 4 + 26 - 1 = 29.
			randomFile.seek(29);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(4);
			randomFile.write(new byte[26], 0, 26);

			randomFile.seek(53);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(30);
			randomFile.write(new byte[24], 0, 24);

			// 54 + 8192 - 1 = 8245. Each later pair moves both offsets forward by 8192.
			randomFile.seek(8245);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(54);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(16437);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(8246);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(24629);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(16438);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(32821);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(24630);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(41013);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(32822);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(49205);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(41014);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(57397);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(49206);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(65589);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(57398);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(73781);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(65590);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(81973);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(73782);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(90165);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(81974);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(98357);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(90166);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(106549);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(98358);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(114741);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(106550);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(122933);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(114742);
			randomFile.write(new byte[8192], 0, 8192);

			// The fifteen full chunks from 54 cover 54..122933, because 15 * 8192 = 122880. This
			// partial chunk ends at 122934 + 6870 - 1 = 129803.
			randomFile.seek(129803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(122934);
			randomFile.write(new byte[6870], 0, 6870);

			// This rewrites 4..29 after the body has been written. The range is already inside the
			// file, so the file does not grow; this exercises an overwrite in the middle of the
			// file.
			randomFile.seek(4);
			randomFile.write(new byte[26], 0, 26);

			// The trailing blocks are 46 bytes at 129804, 24 at 129850 and 22 at 129874. They end
			// at 129895, the highest offset written in this session.
			randomFile.seek(129849);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129804);
			randomFile.write(new byte[46], 0, 46);

			randomFile.seek(129873);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129850);
			randomFile.write(new byte[24], 0, 24);

			randomFile.seek(129895);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129874);
			randomFile.write(new byte[22], 0, 22);

			// After close, a new handle is fetched, so the reads below go through a different
			// instance from the one that did the writes.
			randomFile.close();

			randomFile = ((ContentInterface)file).getRandomAccessFile();

			randomFile.seek(0);
			// One 30-byte read spans both the 4-byte write at 0 and the 26-byte write at 4.
			randomFile.read(ba, 0, 30);

			// The read offsets follow the same 8192-byte chunk boundaries as the writes. The
			// return values are ignored, so these reads only have to finish without throwing.
			randomFile.seek(54);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(8246);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(16438);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(24630);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(32822);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(41014);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(49206);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(57398);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(65590);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(73782);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(81974);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(90166);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(98358);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(106550);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(114742);
			randomFile.read(ba, 0, 8192);

			// 122934 + 8192 = 131126 lies past the last written byte, 129895. This read therefore
			// runs into the end of the written data.
			randomFile.seek(122934);
			randomFile.read(ba, 0, 8192);

			// 129896 is one past the last byte written in the first session, so this read starts
			// at the end of the written data.
			randomFile.seek(129896);
			randomFile.read(ba, 0, 1230);

			// The same range is read twice in a row on one handle.
			randomFile.seek(0);
			randomFile.read(ba, 0, 1536);

			randomFile.seek(0);
			randomFile.read(ba, 0, 1536);

			// 125800 + 4096 = 129896, so this read ends exactly at the end of the written data.
			randomFile.seek(125800);
			randomFile.read(ba, 0, 4096);

			// 129804 + 74 = 129878. That spans the 46-byte and 24-byte blocks and the first 4
			// bytes of the 22-byte block.
			randomFile.seek(129804);
			randomFile.read(ba, 0, 74);

			randomFile.seek(125800);
			randomFile.read(ba, 0, 4096);

			randomFile.seek(129804);
			randomFile.read(ba, 0, 46);

			randomFile.seek(129850);
			randomFile.read(ba, 0, 24);

			// 129874 + 46 = 129920 runs past 129896, and the next read starts at 129896 itself.
			randomFile.seek(129874);
			randomFile.read(ba, 0, 46);

			randomFile.seek(129896);
			randomFile.read(ba, 0, 24);

			randomFile.seek(0);
			randomFile.read(ba, 0, 30);

			randomFile.close();

			randomFile = ((ContentInterface)file).getRandomAccessFile();

			// The third session starts by rewriting the same 0..53 prefix as the first session, in
			// the same order.
			randomFile.seek(3);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(0);
			randomFile.write(new byte[4], 0, 4);

			randomFile.seek(29);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(4);
			randomFile.write(new byte[26], 0, 26);

			randomFile.seek(53);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(30);
			randomFile.write(new byte[24], 0, 24);

			// This session reads each region before rewriting it, and uses 32768-byte chunks
			// instead of 8192. That puts the chunk boundaries over 54..129803 in different places
			// than the first session did. The single byte goes at 54 + 32768 - 1 = 32821.
			randomFile.seek(54);
			randomFile.read(ba, 0, 32768);

			randomFile.seek(32821);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(54);
			randomFile.write(new byte[32768], 0, 32768);

			randomFile.seek(32822);
			randomFile.read(ba, 0, 32768);

			randomFile.seek(65589);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(32822);
			randomFile.write(new byte[32768], 0, 32768);

			randomFile.seek(65590);
			randomFile.read(ba, 0, 32768);

			randomFile.seek(98357);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(65590);
			randomFile.write(new byte[32768], 0, 32768);

			// This is the last, short chunk. Three full chunks plus this one give 3 * 32768 +
			// 31446 = 129750 = 129804 - 54 bytes. The chunk ends at 98358 + 31446 - 1 = 129803,
			// the same last byte as the 6870-byte chunk in the first session.
			randomFile.seek(98358);
			randomFile.read(ba, 0, 31446);

			randomFile.seek(129803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(98358);
			randomFile.write(new byte[31446], 0, 31446);

			// 129804 + 4 - 1 = 129807.
			randomFile.seek(129807);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129804);
			// String.getBytes() uses the platform default charset. The four ASCII digits encode to
			// four bytes in any ASCII-compatible charset, which matches the hard-coded length 4.
			// Checking: 129804 + 4 - 1 = 129807.
			randomFile.write((new String("1234")).getBytes(), 0, 4);

			randomFile.seek(129833);
			randomFile.write(new byte[1], 0, 1);

			// 129808 + 26 - 1 = 129833.
			randomFile.seek(129808);
			randomFile.write(new byte[26], 0, 26);

			randomFile.seek(129851);
			randomFile.write(new byte[1], 0, 1);

			// 129834 + 18 - 1 = 129851.
			randomFile.seek(129834);
			randomFile.write(new byte[18], 0, 18);

			// From 129852 on, these writes first overwrite the first session's tail, which ended
			// at 129895, and then grow the file. There are 167 chunks of 8192 bytes, since 1497916
			// - 129852 = 1368064 = 167 * 8192. The last of them ends at 1497915.
			randomFile.seek(138043);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(129852);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(146235);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(138044);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(154427);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(146236);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(162619);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(154428);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(170811);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(162620);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(179003);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(170812);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(187195);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(179004);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(195387);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(187196);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(203579);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(195388);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(211771);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(203580);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(219963);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(211772);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(228155);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(219964);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(236347);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(228156);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(244539);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(236348);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(252731);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(244540);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(260923);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(252732);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(269115);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(260924);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(277307);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(269116);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(285499);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(277308);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(293691);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(285500);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(301883);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(293692);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(310075);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(301884);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(318267);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(310076);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(326459);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(318268);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(334651);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(326460);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(342843);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(334652);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(351035);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(342844);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(359227);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(351036);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(367419);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(359228);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(375611);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(367420);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(383803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(375612);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(391995);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(383804);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(400187);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(391996);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(408379);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(400188);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(416571);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(408380);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(424763);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(416572);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(432955);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(424764);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(441147);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(432956);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(449339);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(441148);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(457531);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(449340);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(465723);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(457532);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(473915);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(465724);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(482107);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(473916);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(490299);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(482108);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(498491);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(490300);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(506683);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(498492);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(514875);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(506684);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(523067);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(514876);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(531259);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(523068);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(539451);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(531260);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(547643);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(539452);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(555835);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(547644);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(564027);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(555836);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(572219);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(564028);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(580411);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(572220);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(588603);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(580412);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(596795);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(588604);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(604987);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(596796);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(613179);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(604988);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(621371);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(613180);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(629563);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(621372);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(637755);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(629564);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(645947);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(637756);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(654139);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(645948);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(662331);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(654140);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(670523);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(662332);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(678715);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(670524);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(686907);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(678716);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(695099);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(686908);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(703291);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(695100);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(711483);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(703292);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(719675);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(711484);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(727867);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(719676);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(736059);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(727868);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(744251);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(736060);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(752443);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(744252);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(760635);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(752444);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(768827);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(760636);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(777019);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(768828);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(785211);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(777020);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(793403);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(785212);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(801595);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(793404);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(809787);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(801596);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(817979);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(809788);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(826171);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(817980);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(834363);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(826172);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(842555);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(834364);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(850747);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(842556);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(858939);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(850748);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(867131);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(858940);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(875323);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(867132);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(883515);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(875324);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(891707);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(883516);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(899899);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(891708);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(908091);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(899900);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(916283);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(908092);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(924475);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(916284);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(932667);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(924476);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(940859);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(932668);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(949051);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(940860);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(957243);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(949052);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(965435);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(957244);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(973627);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(965436);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(981819);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(973628);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(990011);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(981820);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(998203);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(990012);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1006395);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(998204);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1014587);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1006396);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1022779);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1014588);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1030971);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1022780);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1039163);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1030972);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1047355);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1039164);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1055547);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1047356);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1063739);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1055548);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1071931);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1063740);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1080123);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1071932);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1088315);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1080124);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1096507);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1088316);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1104699);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1096508);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1112891);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1104700);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1121083);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1112892);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1129275);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1121084);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1137467);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1129276);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1145659);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1137468);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1153851);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1145660);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1162043);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1153852);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1170235);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1162044);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1178427);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1170236);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1186619);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1178428);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1194811);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1186620);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1203003);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1194812);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1211195);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1203004);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1219387);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1211196);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1227579);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1219388);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1235771);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1227580);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1243963);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1235772);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1252155);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1243964);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1260347);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1252156);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1268539);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1260348);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1276731);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1268540);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1284923);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1276732);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1293115);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1284924);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1301307);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1293116);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1309499);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1301308);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1317691);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1309500);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1325883);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1317692);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1334075);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1325884);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1342267);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1334076);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1350459);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1342268);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1358651);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1350460);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1366843);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1358652);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1375035);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1366844);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1383227);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1375036);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1391419);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1383228);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1399611);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1391420);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1407803);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1399612);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1415995);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1407804);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1424187);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1415996);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1432379);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1424188);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1440571);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1432380);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1448763);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1440572);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1456955);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1448764);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1465147);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1456956);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1473339);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1465148);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1481531);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1473340);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1489723);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1481532);
			randomFile.write(new byte[8192], 0, 8192);

			randomFile.seek(1497915);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1489724);
			randomFile.write(new byte[8192], 0, 8192);

			// 1497916 + 219 - 1 = 1498134.
			randomFile.seek(1498134);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1497916);
			randomFile.write(new byte[219], 0, 219);

			// This rewrites 129808..129833 directly after the marker, long after the file has
			// grown past 1.4 MB. It must leave 129804..129807 untouched for the final content
			// check to pass.
			randomFile.seek(129808);
			randomFile.write(new byte[26], 0, 26);

			// The tail blocks are 46, 24, 46, 18 and 22 bytes. They end at 1498290, so the written
			// data reaches 1498291 bytes.
			randomFile.seek(1498180);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498135);
			randomFile.write(new byte[46], 0, 46);

			randomFile.seek(1498204);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498181);
			randomFile.write(new byte[24], 0, 24);

			randomFile.seek(1498250);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498205);
			randomFile.write(new byte[46], 0, 46);

			randomFile.seek(1498268);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498251);
			randomFile.write(new byte[18], 0, 18);

			randomFile.seek(1498290);
			randomFile.write(new byte[1], 0, 1);

			randomFile.seek(1498269);
			randomFile.write(new byte[22], 0, 22);

			randomFile.close();

			randomFile = ((ContentInterface)file).getRandomAccessFile();

			// These 30 bytes cover the marker and the 26-byte block that follows it.
			randomFile.seek(129804);
			randomFile.read(ba, 0, 30);

			randomFile.seek(129852);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(138044);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(146236);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(154428);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(162620);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(170812);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(179004);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(187196);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(195388);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(203580);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(211772);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(219964);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(228156);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(236348);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(244540);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(252732);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(260924);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(269116);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(277308);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(285500);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(293692);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(301884);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(310076);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(318268);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(326460);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(334652);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(342844);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(351036);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(359228);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(367420);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(375612);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(383804);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(391996);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(400188);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(408380);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(416572);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(424764);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(432956);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(441148);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(449340);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(457532);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(465724);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(473916);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(482108);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(490300);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(498492);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(506684);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(514876);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(523068);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(531260);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(539452);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(547644);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(555836);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(564028);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(572220);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(580412);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(588604);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(596796);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(604988);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(613180);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(621372);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(629564);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(637756);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(645948);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(654140);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(662332);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(670524);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(678716);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(686908);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(695100);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(703292);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(711484);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(719676);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(727868);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(736060);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(744252);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(752444);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(760636);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(768828);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(777020);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(785212);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(793404);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(801596);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(809788);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(817980);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(826172);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(834364);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(842556);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(850748);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(858940);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(867132);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(875324);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(883516);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(891708);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(899900);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(908092);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(916284);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(924476);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(932668);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(940860);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(949052);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(957244);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(965436);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(973628);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(981820);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(990012);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(998204);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1006396);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1014588);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1022780);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1030972);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1039164);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1047356);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1055548);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1063740);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1071932);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1080124);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1088316);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1096508);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1104700);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1112892);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1121084);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1129276);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1137468);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1145660);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1153852);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1162044);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1170236);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1178428);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1186620);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1194812);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1203004);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1211196);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1219388);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1227580);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1235772);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1243964);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1252156);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1260348);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1268540);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1276732);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1284924);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1293116);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1301308);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1309500);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1317692);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1325884);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1334076);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1342268);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1350460);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1358652);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1366844);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1375036);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1383228);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1391420);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1399612);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1407804);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1415996);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1424188);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1432380);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1440572);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1448764);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1456956);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1465148);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1473340);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1481532);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1489724);
			randomFile.read(ba, 0, 8192);

			// 1497916 + 8192 = 1506108 lies past 1498291, so this read hits the end. The read
			// after it starts exactly at 1498291.
			randomFile.seek(1497916);
			randomFile.read(ba, 0, 8192);

			randomFile.seek(1498291);
			randomFile.read(ba, 0, 7817);

			randomFile.close();

			randomFile = ((ContentInterface)file).getRandomAccessFile();

			randomFile.seek(0);
			randomFile.read(ba, 0, 1536);

			// 1494195 + 4096 = 1498291, so this read ends exactly at the end of the written data.
			randomFile.seek(1494195);
			randomFile.read(ba, 0, 4096);

			// 1498135 + 138 = 1498273. That covers the 46-, 24-, 46- and 18-byte tail blocks and 4
			// bytes of the last one.
			randomFile.seek(1498135);
			randomFile.read(ba, 0, 138);

			randomFile.close();

			// The four bytes at 129804..129807 hold the only non-zero content written: every other
			// write uses a new byte array, which Java fills with zeros. They sit exactly between
			// the 31446-byte block ending at 129803 and the 26-byte block starting at 129808. A
			// write that spilled even one byte past either boundary would change what is found at
			// this offset.
			checkRandomContent(test, file, 129804, 4, "1234");
			testFileSize(test, file);
			System.err.println("ID :"+file.getId());
			// The test file is deleted inside the transaction, before end() is called.
			file.delete();

			// rth is cleared only after end() succeeds, so the finally block aborts only when
			// something before this point failed.
			rth.end();
			rth = null;
			
		}catch (Exception e) {
			// The exception is rethrown unchanged, and the finally block still runs the abort.
			throw e;
		}finally{
			// Errors from abort() are swallowed, so the exception that caused the abort is the one
			// that propagates.
			try{if (rth != null){ rth.abort(); rth = null;}} catch (Exception e){}
		}
	}
}
