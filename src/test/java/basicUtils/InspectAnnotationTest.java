/*
 * Checks InspectAnnotation's parsing, writing and loaders against small results files written for
 * each test. Line builds rows from the 34-value FULL template, cut to a column count and with
 * chosen cells replaced, so each test alters only the cells it is about. Write puts those rows in
 * a file, a loader reads it back, and Annotations reduces the result to a space-separated peptide
 * list, so one assertion checks both which rows were kept and their order. Expected values come
 * from FULL unless a test overrides them.
 */
package basicUtils;

import static org.junit.Assert.*;

import basicUtils.InspectAnnotation.InspectColumns;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InspectAnnotationTest
{
	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards, so files never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();

	// One value for each of the 34 columns of the extended layout.
	private static final String[] FULL = {"/data/run1.mzXML", "5", "K.PEPTIDE.R", "Prot1", "2", "1.5", "7",
		"3.1", "0.2", "0.5", "0.4", "0.3", "2", "0.01", "2.5", "0.7", "0.6", "11", "1024", "2048", "400.2", "0.01",
		"3", "1", "100-121", "PEPTIDE", "null", "genome.trie", "results.txt", "0.05", "1.25", "K.PEPTIDF.R", "true", "1.0E-9"};

	private static final String JACK = "spec.mgf\t5\t5\t42\tK.M+16PEPTIDE.R\t2\tJack\t1.0E-5\tNovel\tProtJ";
	private static final String MSGFDB = "spec.mzXML\t10\t0\tCID\t500.3\t1.2\t2\tK.PEPT+16IDE.R\tProtM\t50\t80\t1.0E-12\t1.0E-9";

	/**
	 * The first Width columns of FULL, with the given column indices set to the values that follow
	 * each of them.
	 */
	private static String Line(int Width, Object... Cells)
	{
		// Arrays.copyOf cuts FULL to Width values. Cells alternate a column index with its
		// replacement text, so Line(22, SCAN, "6") is the 22-column row with scan 6.
		String[] Bits = Arrays.copyOf(FULL, Width);
		for (int i=0; i<Cells.length; i+=2)
			Bits[(Integer)Cells[i]] = (String)Cells[i+1];
		return String.join("\t", Bits);
	}

	/**
	 * Each line is written followed by a line separator, replacing any file of that name, and the
	 * full path is returned for the loaders.
	 */
	private String Write(File Dir, String Name, String... Lines) throws IOException
	{
		File F = new File(Dir, Name);
		Files.write(F.toPath(), Arrays.asList(Lines));
		return F.getPath();
	}

	private String Write(String... Lines) throws IOException
	{
		// A new folder is made on every call, so two files in one test never collide under the
		// shared name results.txt.
		return Write(Folder.newFolder(), "results.txt", Lines);
	}

	private static String Annotations(InspectAnnotation[] Rows)
	{
		String Ret = "";
		for (int i=0; i<Rows.length; i++)
			Ret += Rows[i].Annotation + " ";
		return Ret.trim();
	}

	private static final int SCAN = InspectColumns.ScanNumber;
	private static final int ANN = InspectColumns.Annotation;
	private static final int PROT = InspectColumns.ProteinName;
	private static final int SPECPROB = InspectColumns.SpecProb;

	@Test
	public void ParsesInspectLine()
	{
		InspectAnnotation A = new InspectAnnotation(Line(22));
		assertEquals("/data/run1.mzXML", A.SpectrumFile);
		assertEquals(5, A.ScanNumber);
		// Annotation loses the K. and .R flanks that AnnotationWithFlanking keeps.
		assertEquals("PEPTIDE", A.Annotation);
		assertEquals("K.PEPTIDE.R", A.AnnotationWithFlanking);
		assertEquals("Prot1", A.ProteinName);
		assertEquals(2, A.Charge);
		assertEquals(1.5, A.MQScore, 0);
		assertEquals(7, A.Length);
		assertEquals(2, A.NTT);
		assertEquals(0.01, A.FDR, 0);
		assertEquals(2.5, A.FScore, 0);
		assertEquals(2048, A.SpecFileOffset);
		assertEquals(400.2, A.ParentMZ, 0);
		// Twenty-two columns hold no SpecProb, so -1 is expected.
		assertEquals(-1, A.SpecProb, 0);
		assertEquals(Line(22), A.OriginalLine);
	}

	@Test
	public void ParsesJackLineWithUnmoddedLength()
	{
		InspectAnnotation A = new InspectAnnotation(JACK);
		assertEquals("M+16PEPTIDE", A.Annotation);
		// Length is 8, the residues of MPEPTIDE with +16 left out, though the annotation text is
		// 11 characters long.
		assertEquals(8, A.Length);
		assertEquals("Jack", A.SourceProgram);
		assertEquals("ProtJ", A.ProteinName);
		assertEquals(1.0E-5, A.SpecProb, 0);
	}

	@Test
	public void ParsesAndLoadsMSGFDB() throws IOException
	{
		InspectAnnotation A = new InspectAnnotation(MSGFDB + "\t0.001", true);
		// With the third field 0, scan 9 is the second field, 10, less one; MSGFDBRules sets the
		// third field to 4 and gets scan 4.
		assertEquals(9, A.ScanNumber);
		assertEquals("PEPT+16IDE", A.Annotation);
		// Length 10 is the character count of PEPT+16IDE with its marks included, unlike the Jack
		// row.
		assertEquals(10, A.Length);
		assertEquals(0.001, A.FDR, 0);
		assertEquals(1.0E-12, A.SpecProb, 0);

		// The header row is skipped, and the second data row, with FDR 0.5, fails the 0.01 cutoff,
		// so one row remains.
		String Path = Write("#SpecFile\tSpecIndex", MSGFDB + "\t0.001", MSGFDB.replace("\t10\t0\t", "\t10\t7\t") + "\t0.5");
		InspectAnnotation[] Rows = InspectAnnotation.LoadMSGFDBResultsFile(Path, 0.01);
		assertEquals(1, Rows.length);
		assertEquals(9, Rows[0].ScanNumber);
		// OriginalFileName holds the path as it was passed in.
		assertEquals(Path, Rows[0].OriginalFileName);
	}

	@Test
	public void MSGFDBRules() throws IOException
	{
		InspectAnnotation Bare = new InspectAnnotation(MSGFDB.replace("K.PEPT+16IDE.R", "PEPTIDE").replace("\t10\t0\t", "\t10\t4\t"), true);
		assertEquals("PEPTIDE", Bare.Annotation);
		assertEquals(7, Bare.Length);
		assertEquals(4, Bare.ScanNumber);

		// 13 fields: no FDR, read as 1.
		String Path = Write(MSGFDB);
		// The cutoff is inclusive: an FDR of 1 is kept at 1 but not at 0.99.
		assertEquals(0, InspectAnnotation.LoadMSGFDBResultsFile(Path, 0.99).length);
		assertEquals(1, InspectAnnotation.LoadMSGFDBResultsFile(Path, 1).length);
	}

	@Test
	public void WritesRowsBack()
	{
		String Written = new InspectAnnotation(Line(34)).toString();
		// split with limit -1 keeps trailing empty fields, so the count is exact. Writing the
		// reparsed row gives the same text again.
		assertEquals(34, Written.split("\t", -1).length);
		assertEquals(Written, new InspectAnnotation(Written).toString());

		// toStringMinimal writes back exactly the columns read, whether 20, 22 or 23.
		assertEquals(20, new InspectAnnotation(Line(20)).toStringMinimal().split("\t", -1).length);
		assertEquals(Line(22), new InspectAnnotation(Line(22)).toStringMinimal());
		assertEquals(Line(23, 22, "1.0E-4"), new InspectAnnotation(Line(23, 22, "1.0E-4")).toStringMinimal());

		String Jack = new InspectAnnotation(JACK).toString();
		// The ten-field Jack row is written as eleven fields, and that form reads back to the same
		// protein, annotation and text.
		assertEquals(11, Jack.split("\t", -1).length);
		InspectAnnotation Back = new InspectAnnotation(Jack);
		assertEquals("ProtJ", Back.ProteinName);
		assertEquals("M+16PEPTIDE", Back.Annotation);
		assertEquals(Jack, Back.toString());
	}

	@Test
	public void ReadsOptionalColumns()
	{
		// At 23 columns the last column holds SpecProb. At 34 columns the last holds 1.0E-9, while
		// index 22 reads as Chromosome 3.
		assertEquals(1.0E-4, new InspectAnnotation(Line(23, 22, "1.0E-4")).SpecProb, 0);

		InspectAnnotation A = new InspectAnnotation(Line(34));
		assertEquals(3, A.Chromosome);
		assertEquals(1, A.Strand);
		assertEquals("100-121", A.GenomicPos);
		assertEquals(" ", A.Splices);
		assertEquals("genome.trie", A.SearchDB);
		assertEquals("results.txt", A.OriginalFileName);
		assertEquals(0.05, A.LocalFDR, 0);
		assertTrue(A.IsNovel);
		assertEquals(1.0E-9, A.SpecProb, 0);
	}

	@Test
	public void LoadsFileAndFolder() throws IOException
	{
		File Dir = Folder.newFolder();
		// The # header row is not counted, so two rows load. Given a file path, the folder loader
		// reads just that file.
		String Path = Write(Dir, "a.txt", "#SpectrumFile\tScan#", Line(22), Line(22, SCAN, "6"));
		InspectAnnotation[] Rows = InspectAnnotation.LoadInspectResultsFile(Path);
		assertEquals(2, Rows.length);
		assertEquals(Path, Rows[0].OriginalFileName);
		assertEquals(2, InspectAnnotation.LoadInpsectResultsDir(Path).length);

		Write(Dir, "b.txt", Line(22, ANN, "K.SAMPLER.K"));
		new File(Dir, "sub").mkdir();
		// The empty sub folder adds no rows. Rows loaded through a folder carry the bare file name
		// rather than the path that a single-file load keeps.
		Rows = InspectAnnotation.LoadInpsectResultsDir(Dir.getPath());
		assertEquals(3, Rows.length);
		for (int i=0; i<Rows.length; i++)
			assertEquals(Rows[i].Annotation.equals("SAMPLER") ? "b.txt" : "a.txt", Rows[i].OriginalFileName);
	}

	@Test
	public void KeepsOnlyParsedRows() throws IOException
	{
		// The blank line, the header, the three-field row and the row whose NTT is x are all
		// expected to drop. Length 12.0 still reads as 12, and an empty FDR reads as 1.
		String Path = Write("", "#header", "a\tb\tc", Line(22, ANN, "K.BADNTT.R", InspectColumns.NumTrypTermini, "x"),
			Line(22, InspectColumns.Length, "12.0"), Line(22, ANN, "K.NOFDR.R", InspectColumns.FDR, ""));
		InspectAnnotation[] Rows = InspectAnnotation.LoadInspectResultsFile(Path);
		assertEquals("PEPTIDE NOFDR", Annotations(Rows));
		assertEquals(12, Rows[0].Length);
		assertEquals(1, Rows[1].FDR, 0);
	}

	@Test
	public void LoadsInIncreasingOrder() throws IOException
	{
		String Path = Write(Line(34, ANN, "K.AAA.R", SPECPROB, "1.0E-3", InspectColumns.FScore, "0.3"),
			Line(34, ANN, "K.CCC.R", SPECPROB, "1.0E-9", InspectColumns.FScore, "2.5"),
			Line(34, ANN, "K.DDD.R", SPECPROB, "1.0E-5", InspectColumns.FScore, "-1"));
		// By SpecProb, 1e-9, 1e-5 and 1e-3 give CCC DDD AAA; by FScore, -1, 0.3 and 2.5 give DDD
		// AAA CCC.
		assertEquals("CCC DDD AAA", Annotations(InspectAnnotation.LoadInspectResultsFileIncreasingOrder(Path, SPECPROB)));
		assertEquals("DDD AAA CCC", Annotations(InspectAnnotation.LoadInspectResultsFileIncreasingOrder(Path, InspectColumns.FScore)));
	}

	private String TwoVotesFile() throws IOException
	{
		// Scan 5 has two targets, AAA and CCC, and two decoys, DDD and EEE, whose protein names
		// start with XXX. Scan 6 has only FFF, whose MQScore stays at FULL's 1.5.
		return Write(Line(34, ANN, "K.AAA.R", SPECPROB, "1.0E-5", InspectColumns.MQScore, "0.5"),
			Line(34, ANN, "K.CCC.R", SPECPROB, "1.0E-8", InspectColumns.MQScore, "2.0"),
			Line(34, ANN, "K.DDD.R", PROT, "XXX_Prot2", SPECPROB, "1.0E-6", InspectColumns.MQScore, "1.0"),
			Line(34, ANN, "K.EEE.R", PROT, "XXX_Prot3", SPECPROB, "1.0E-3", InspectColumns.MQScore, "-1.0"),
			Line(34, ANN, "K.FFF.R", SCAN, "6", SPECPROB, "1.0E-4"));
	}

	@Test
	public void KeepsBestTargetAndDecoyPerSpectrum() throws IOException
	{
		String Path = TwoVotesFile();
		// Increasing keeps the lowest SpecProb of each side per spectrum, CCC 1e-8 and DDD 1e-6,
		// plus FFF 1e-4, in ascending order. Decreasing keeps the highest, AAA 1e-5 and EEE 1e-3,
		// and lists EEE, FFF, AAA.
		assertEquals("CCC DDD FFF", Annotations(InspectAnnotation.LoadInspectResultsFileIncreasingOrderTwoVotes(Path, SPECPROB)));
		assertEquals("EEE FFF AAA", Annotations(InspectAnnotation.LoadInspectResultsFileDecreasingOrderTwoVotes(Path, SPECPROB)));
	}

	@Test
	public void TwoVotesRules() throws IOException
	{
		// Among tied rows of a spectrum the newest comes first, and so is the one kept.
		String Ties = Write(Line(34, ANN, "K.AAA.R"), Line(34, ANN, "K.CCC.R"), Line(34, ANN, "K.DDD.R"));
		// All three rows share spectrum, protein and score from FULL.
		assertEquals("DDD", Annotations(InspectAnnotation.LoadInspectResultsFileIncreasingOrderTwoVotes(Ties, SPECPROB)));
		assertEquals("DDD", Annotations(InspectAnnotation.LoadInspectResultsFileDecreasingOrderTwoVotes(Ties, InspectColumns.FScore)));

		// Any other column: every row, in file order.
		String Path = TwoVotesFile();
		assertEquals("AAA CCC DDD EEE FFF", Annotations(InspectAnnotation.LoadInspectResultsFileIncreasingOrderTwoVotes(Path, InspectColumns.MQScore)));
		assertEquals("AAA CCC DDD EEE FFF", Annotations(InspectAnnotation.LoadInspectResultsFileDecreasingOrderTwoVotes(Path, InspectColumns.MQScore)));
	}

	@Test
	public void LoadsBestScoresTwoVotes() throws IOException
	{
		String Path = TwoVotesFile();
		Hashtable Low = InspectAnnotation.LoadInspectScoresTwoVotes(Path, SPECPROB);
		// Keys are the full spectrum path, @ and the scan, and each value is {best target, best
		// decoy}. Scan 6, with no decoy, gets positive infinity.
		assertArrayEquals(new double[] {1.0E-8, 1.0E-6}, (double[])Low.get("/data/run1.mzXML@5"), 0);
		assertArrayEquals(new double[] {1.0E-4, Double.POSITIVE_INFINITY}, (double[])Low.get("/data/run1.mzXML@6"), 0);
		Hashtable High = InspectAnnotation.LoadInspectScoresTwoVotes(Path, InspectColumns.MQScore);
		// By MQScore the highest wins: CCC at 2.0, and DDD at 1.0 rather than EEE at -1.0.
		assertArrayEquals(new double[] {2.0, 1.0}, (double[])High.get("/data/run1.mzXML@5"), 0);
	}

	@Test
	public void HashesBestMQScorePerSpectrum() throws IOException
	{
		String Path = Write(Line(22, ANN, "K.AAA.R"), Line(22, ANN, "K.CCC.R", InspectColumns.MQScore, "2.0"),
			Line(22, ANN, "K.DDD.R", InspectColumns.MQScore, "2.0"), Line(22, SCAN, "6"));
		Hashtable Hash = InspectAnnotation.LoadInspectResultsFileToHash(Path);
		assertEquals(2, Hash.size());
		// The key is the base name without extension, @ and the scan. CCC and DDD tie at 2.0 and
		// the earlier CCC stays, ahead of AAA's 1.5.
		assertEquals("CCC", ((InspectAnnotation)Hash.get("run1@5")).Annotation);
	}

	@Test
	public void HashesLowestSpecProbPerPeptide() throws IOException
	{
		String Path = Write(Line(34, SPECPROB, "1.0E-5"), Line(34, SCAN, "6", SPECPROB, "1.0E-8"), Line(34, SCAN, "7", SPECPROB, "1.0E-6"));
		Hashtable Hash = InspectAnnotation.LoadInspectResultsFileToPeptideHash(Path);
		assertEquals(1, Hash.size());
		// All three rows are PEPTIDE, and scan 6 holds the lowest SpecProb, 1e-8.
		assertEquals(6, ((InspectAnnotation)Hash.get("PEPTIDE")).ScanNumber);
	}

	@Test
	public void CountsPeptidesPerProtein() throws IOException
	{
		String Path = Write(Line(22), Line(22, SCAN, "6"), Line(22, ANN, "K.SAMPLER.K"), Line(22, PROT, "Prot2"));
		Object[] Value = (Object[])InspectAnnotation.LoadIntoProteinHashtable(Path).get("Prot1");
		// Prot1's value is {distinct flanked peptides in first-seen order, row count}: 3 rows,
		// since the Prot2 row is counted apart.
		assertEquals(Arrays.asList("K.PEPTIDE.R", "K.SAMPLER.K"), Value[0]);
		assertEquals(3, ((Integer)Value[1]).intValue());
	}

	@Test
	public void LoadsDistinctUnmoddedPeptides() throws IOException
	{
		File Dir = Folder.newFolder();
		String Path = Write(Dir, "a.txt", Line(22, ANN, "K.M+16PEPTIDEK.R"), Line(22, ANN, "K.MPEPTIDEK.R"), Line(22, ANN, "K.SAMPLER.K"));
		// M+16PEPTIDEK and MPEPTIDEK collapse to one entry.
		assertArrayEquals(new String[] {"MPEPTIDEK", "SAMPLER"}, InspectAnnotation.LoadPeptidesFile(Path));
		Write(Dir, "b.txt", Line(22, ANN, "R.SAMPLER.K"), Line(22, ANN, "-.NEW#PEP.-"));
		// R.SAMPLER.K repeats SAMPLER across files, and -.NEW#PEP.- reduces to NEWPEP. The result
		// is sorted before comparing, since its order is not asserted.
		String[] All = InspectAnnotation.LoadPeptidesDir(Dir.getPath());
		Arrays.sort(All);
		assertArrayEquals(new String[] {"MPEPTIDEK", "NEWPEP", "SAMPLER"}, All);
	}

	@Test
	public void HashesAnnotatedSpectra() throws IOException
	{
		String Path = Write(Line(22), Line(22, InspectColumns.SpectrumFile, "C:\\data\\run2.mzXML", SCAN, "7"));
		Hashtable Hash = InspectAnnotation.LoadInspectAnnotationsIntoSpecHash(new String[] {Path});
		assertEquals(2, Hash.size());
		// Keys use the base name with extension, and the Windows path still yields run2.mzXML.
		assertTrue(Hash.containsKey("run1.mzXML@5"));
		assertTrue(Hash.containsKey("run2.mzXML@7"));
	}

	@Test
	public void MapsSpectrumToFirstPeptideSeen() throws IOException
	{
		File Dir = Folder.newFolder();
		String B = Write(Dir, "b.txt", Line(22, ANN, "K.CCC.R"));
		String A = Write(Dir, "a.txt", Line(22, ANN, "K.AAA.R"), Line(22, ANN, "K.DDD.R"));
		// b.txt is created first, yet the array order decides, and within a.txt the first row,
		// AAA, beats DDD.
		assertEquals("K.AAA.R", InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(new String[] {A, B}).get("run1.mzXML@5"));
		assertEquals("K.CCC.R", InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(new String[] {B, A}).get("run1.mzXML@5"));
		// A folder is read in name order, so a.txt wins over the earlier-made b.txt. A single file
		// path is read alone.
		assertEquals("K.AAA.R", InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(Dir.getPath()).get("run1.mzXML@5"));
		assertEquals("K.CCC.R", InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(B).get("run1.mzXML@5"));
	}

	@Test
	public void MapsSpectrumToPeptideAndScore() throws IOException
	{
		String Path = Write(Line(22), Line(22, ANN, "K.DDD.R", InspectColumns.MQScore, "3.0"));
		Hashtable Hash = InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideAndScoreHash(new String[] {Path});
		// The spectrum's first row is kept with its MQScore as text, even though DDD's 3.0 is
		// higher.
		assertArrayEquals(new String[] {"K.PEPTIDE.R", "1.5"}, (String[])Hash.get("run1.mzXML@5"));
	}

	@Test
	public void ListsAnnotatedScanNumbers() throws IOException
	{
		String Path = Write(Line(22, SCAN, "12", ANN, "K.PEP+16TIDE.R"), Line(22, SCAN, "7", ANN, "K.SAMPLER.K"), Line(22, SCAN, "3"),
			Line(22, SCAN, "7"), Line(22, InspectColumns.SpectrumFile, "/data/run2.mzXML", SCAN, "4", ANN, "K.SAMPLER.K"));
		Hashtable All = InspectAnnotation.GetAllAnnotatedScanNums(Path);
		// Scans come back ascending with repeats kept, as the SAMPLER and PEPTIDE rows both sit at
		// 7.
		assertArrayEquals(new int[] {3, 7, 7, 12}, (int[])All.get("run1.mzXML"));
		assertArrayEquals(new int[] {4}, (int[])All.get("run2.mzXML"));

		Hashtable Some = InspectAnnotation.GetAllAnnotatedScanNumsWithPeptides(Path, new ArrayList(Arrays.asList("PEPTIDE")));
		assertEquals(1, Some.size());
		// Only rows whose unmodified peptide is in the list count, so PEP+16TIDE matches. The
		// SAMPLER rows, at 7 and in run2, do not match, which leaves run2 absent.
		assertArrayEquals(new int[] {3, 7, 12}, (int[])Some.get("run1.mzXML"));
	}

	@Test
	public void MapsPeptideToSpectrumFiles() throws IOException
	{
		String Path = Write(Line(22), Line(22, InspectColumns.SpectrumFile, "C:\\data\\run2.mzXML"), Line(22, SCAN, "9"), Line(22, ANN, "SAMPLER"));
		Hashtable Hash = InspectAnnotation.LoadInspectResultsPep2FileNameHash(new String[] {Path});
		// File names are base names, each listed once in first-seen order. The scan-9 row adds no
		// second run1.mzXML, and the unflanked SAMPLER still keys as SAMPLER.
		assertEquals(Arrays.asList("run1.mzXML", "run2.mzXML"), Hash.get("PEPTIDE"));
		assertEquals(Arrays.asList("run1.mzXML"), Hash.get("SAMPLER"));
	}

	@Test
	public void FindsMatchWhateverTheSpectrumFile()
	{
		InspectAnnotation[] List = {null, new InspectAnnotation(Line(34, SCAN, "6")), new InspectAnnotation(Line(34))};
		// The null entry is passed over. The match ignores the spectrum file but not the scan, so
		// the answer is index 2, not 1.
		assertEquals(2, InspectAnnotation.indexOfNoSpecFile(List, new InspectAnnotation(Line(34, InspectColumns.SpectrumFile, "/other/run9.mzXML"))));
		// A differing charge finds no match.
		assertEquals(-1, InspectAnnotation.indexOfNoSpecFile(List, new InspectAnnotation(Line(34, InspectColumns.Charge, "3"))));
	}
}
