/*
 * Parses one peptide-spectrum match per tab-separated text line into public fields, in the Inspect
 * layout, a shorter layout described by JackFormatColumns, or, when the constructor is told so,
 * the MSGFDB layout; the nested column classes give the field index of each value. A constructor
 * that rejects a line returns early and leaves Length at 0, and every static loader that builds
 * objects through it keeps only rows with Length > 0. The loaders read files or directories into
 * arrays or Hashtables. Some keep the best-scoring target and decoy match per spectrum, using
 * InsertIncreasingOrder or InsertDecreasingOrder to keep the list sorted while it is read. Others
 * key values by spectrum file plus RESERVED_CHAR plus scan number, by peptide or by protein, and
 * toString, toStringMinimal and toJackFormatString write an object back out as a tab-separated
 * line using OriginalLine for the columns that are not stored as fields.
 */
package basicUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One instance per result row. Numeric fields not set by the constructor keep their defaults,
 * which the writers treat as "absent": -1 for SpecProb, LocalFDR, Chromosome and Strand, NaN for
 * DeltaKnown, and 0 for ParentMZ.
 */
public class InspectAnnotation
{
	//Elements from annotation file
	public String	SpectrumFile;
	public int		ScanNumber;
	/**
	 * Holds the annotation column exactly as read. Annotation is the same text with two characters
	 * cut from each end; compareToNoSpecFile and the writers use this version.
	 */
	public String	AnnotationWithFlanking;
	public String	Annotation;
	public String	ProteinName;
	public int		Charge;
	public double	MQScore;
	/**
	 * Read from the length column for Inspect rows, computed from the unmodified peptide for Jack
	 * rows, and set to Annotation.length() for MSGFDB rows. A value of 0 marks a rejected line, so
	 * callers test Length > 0 before using an object.
	 */
	public int		Length;
	/**
	 * Parsed like Length: as an integer first, then as a truncated double.
	 */
	public int		NTT;
	/**
	 * Falls back to 1 when the column is missing or cannot be parsed, so such a row fails any FDR
	 * cutoff below 1.
	 */
	public double	FDR;
	public double	FScore;
	public double	DeltaScoreAny;
	public double	DeltaScore;
	public int		ProteinID;
	public int		TrieDBPos;
	public int		SpecFileOffset;
	/**
	 * Stays 0 when the column is absent or unparsable. toString and toStringMinimal then write two
	 * blank placeholders instead of ParentMZ and MZError.
	 */
	public double	ParentMZ;
	public double	MZError;

	//Genomic location and search database values
	public int		Chromosome = -1;
	/**
	 * Chromosome and Strand stay -1 unless the line has at least 29 fields and the column parses
	 * as an integer.
	 */
	public int		Strand = -1;
	/**
	 * Separator placed between the spectrum file name and the scan number in hash keys. The
	 * hashing loaders exit the process when a file name already contains it, so every key has
	 * exactly one separator.
	 */
	public static final String	RESERVED_CHAR = "@";
	public static String EMPTY_STRING = "";
	/**
	 * The genomic text fields default to EMPTY_STRING, and the constructor also maps an empty
	 * column to EMPTY_STRING.
	 */
	public String	GenomicPos = InspectAnnotation.EMPTY_STRING;
	public String	SplicedSequence = InspectAnnotation.EMPTY_STRING;
	/**
	 * An empty or literal "null" Splices column is stored as a single space, not as EMPTY_STRING.
	 */
	public String	Splices = InspectAnnotation.EMPTY_STRING;
	public String	SearchDB = InspectAnnotation.EMPTY_STRING;

	//Spectral probability of the peptide-spectrum match
	public double	SpecProb = -1;

	//Local (within same PSM set) FDR of peptide
	public double   LocalFDR = -1;

	//Delta Score compared to known protein
	public double   DeltaKnown = Double.NaN;
	//Annotation of the known protein we compared to
	public String   DeltaKnownAnn = null;

	//True if peptides is part of Novel open reading frame
	public boolean	IsNovel;

	//The complete line to regurgitate on demand
	public String	OriginalLine;

	//Name of the file where the original peptide was loaded from
	public String	OriginalFileName = InspectAnnotation.EMPTY_STRING;

	/**
	 * Zero-based indexes into the tab-split fields of an Inspect line; the constructor, the
	 * writers and the hashing loaders all index through these values.
	 */
	public static class InspectColumns
	{
		/**
		 * Lines need at least 20 fields, which covers indexes 0 to 19 (SpectrumFile through
		 * SpecFileOffset). Every column from ParentMZ onward is optional and is read only when the
		 * line is long enough.
		 */
		public static int MinElements =		20;
		public static int SpectrumFile =		0;
		public static int ScanNumber =		1;
		public static int Annotation =		2;
		public static int ProteinName =		3;
		public static int Charge =			4;
		public static int MQScore =			5;
		public static int Length =			6;
		public static int TotalPRMScore =		7;
		public static int MedianPRMScore =	8;
		public static int FractionY =			9;
		public static int FractionB =			10;
		public static int Intensity =			11;
		public static int NumTrypTermini =	12;
		public static int FDR =				13;
		public static int FScore =			14;
		public static int DeltaScoreAny =		15;
		public static int DeltaScore =		16;
		public static int ProteinID =			17;
		public static int TrieDBPos =			18;
		public static int SpecFileOffset =	19;
		public static int ParentMZ =			20;
		public static int MZError =			21;
		/**
		 * Chromosome through SearchDB (22 to 27) are parsed only when the line also reaches
		 * OriginalFileName (index 28). Shorter lines of 23 to 28 fields have index 22 read as
		 * SpecProb instead.
		 */
		public static int Chromosome =		22;
		public static int Strand =			23;
		public static int GenomicPos =		24;
		public static int SplicedSequence =	25;
		public static int Splices =			26;
		public static int SearchDB =			27;
		public static int OriginalFileName =	28;
		public static int LocalFDR =			29;
		public static int DeltaKnown =		30;
		public static int DeltaKnownAnn =		31;
		public static int IsNovel =			32;
		/**
		 * SpecProb is the last column. When present it overrides any SpecProb read earlier from
		 * index 22.
		 */
		public static int SpecProb =			33;
	}

	/**
	 * Field indexes for the MSGFDB layout, used only when the constructor's IsMSGFDB flag is true.
	 */
	public static class MSGFDBFormatColumns
	{
		/**
		 * 13 required fields cover indexes 0 to 12. FDR at index 13 lies beyond this minimum and
		 * is read under a catch that falls back to 1.
		 */
		public static int MinElements =		13;
		public static int SpectrumFile =		0;
		public static int SpecIndex =			1;
		public static int ScanNumber =		2;
		public static int FragmentationMethod =	3;
		public static int PrecursorMZ =		4;
		public static int PrecursorPPM =		5;
		public static int Charge =			6;
		public static int Annotation =		7;
		public static int Protein =			8;
		public static int DeNovoScore =		9;
		public static int MSGFScore =			10;
		public static int SpecProb =			11;
		public static int pvalue =			12;
		public static int FDR =				13;
	}

	/**
	 * Field indexes for the Jack layout. The constructor recognizes it purely by field count:
	 * exactly 10 or 11 fields.
	 */
	public static class JackFormatColumns
	{
		/**
		 * An 11th field is tolerated. toJackFormatString writes FDR in that position.
		 */
		public static int MinElements	=		10;
		public static int	SpectrumFile =		0;
		public static int ScanNumber =		1;
		public static int LastScanNumber =	2;
		public static int Score =				3;
		public static int Annotation =		4;
		public static int Charge =			5;
		public static int SourceProgram =		6;
		public static int SpecProb =			7;
		public static int PeptideType =		8;
		public static int ProteinName =		9;
	}

	/**
	 * Overwritten only when a Jack line is parsed; Inspect and MSGFDB rows keep "Inspect".
	 */
	public String	SourceProgram = "Inspect";

	//True if not redundant
	public boolean	IsUnique = false;

	/**
	 * Names 23 columns, the first 22 of which line up with InspectColumns 0 to 21. The string ends
	 * in a newline, so callers can write it as-is.
	 */
	public static String	HeaderLine = "#SpectrumFile\tScan#\tAnnotation\tProtein\tCharge\tMQScore\tLength\tTotalPRMScore\tMedianPRMScore\tFractionY\tFractionB\tInstensity\tNTT\tp-value\tF-Score\tDeltaScore\tDeltaScoreOther\tRecordNumber\tDBFilePos\tSpecFilePos\tFileMZ\tMZError\tUnModdedAnnotation\n";
	/**
	 * Names the 34 columns at InspectColumns indexes 0 to 33, which matches what toString writes
	 * when SpecProb is not -1.
	 */
	public static String	SplicedHeaderLine = "#SpectrumFile\tScan#\tAnnotation\tProtein\tCharge\tMQScore\tLength\tTotalPRMScore\tMedianPRMScore\tFractionY\tFractionB\tInstensity\tNTT\tp-value\tF-Score\tDeltaScore\tDeltaScoreOther\tRecordNumber\tDBFilePos\tSpecFilePos\tFileMZ\tMZError\tChromosome\tStrand\tGenomicPos\tSplicedSequence\tSplices\tSearchDB\tOriginalFile\tLocalFDR\tDeltaKnown\tDeltaKnownAnn\tIsNovel\tSpecProb\n";
	/**
	 * Same as SplicedHeaderLine without the final SpecProb column, matching toString output when
	 * SpecProb is -1.
	 */
	public static String	SplicedHeaderLineNoSpecProb = "#SpectrumFile\tScan#\tAnnotation\tProtein\tCharge\tMQScore\tLength\tTotalPRMScore\tMedianPRMScore\tFractionY\tFractionB\tInstensity\tNTT\tp-value\tF-Score\tDeltaScore\tDeltaScoreOther\tRecordNumber\tDBFilePos\tSpecFilePos\tFileMZ\tMZError\tChromosome\tStrand\tGenomicPos\tSplicedSequence\tSplices\tSearchDB\tOriginalFile\tLocalFDR\tDeltaKnown\tDeltaKnownAnn\tIsNovel\n";
	
	/**
	 * Parses a line as Inspect or Jack format.
	 */
	public InspectAnnotation(String FileLine)
	{
		this(FileLine, false);
	}
	
	/**
	 * Picks the layout, copies the fields it can parse, and stores OriginalLine only for lines it
	 * accepts. Charge, MQScore and the numeric columns from FScore through SpecFileOffset are
	 * parsed without a catch, so a bad value there throws NumberFormatException to the caller.
	 */
	public InspectAnnotation(String FileLine, boolean IsMSGFDB) {
		String[] Elements;
		if (!IsMSGFDB) {
			// Blank and '#' lines return with every default in place, so Length stays 0 and the
			// loaders drop them.
			if ((FileLine.length() == 0) || (FileLine.charAt(0) == '#')) {
				System.out.println("AA");
				return;
			}

			// A limit of -1 keeps trailing empty fields, so a line ending in tabs still counts
			// those columns toward the length checks below.
			Elements = FileLine.split("\t", -1);

			// Exactly 10 or 11 fields selects the Jack layout before the Inspect minimum is
			// checked.
			if ((Elements.length == JackFormatColumns.MinElements) || (Elements.length == JackFormatColumns.MinElements + 1)) {
				SpectrumFile = Elements[JackFormatColumns.SpectrumFile];
				try {
					ScanNumber = Integer.parseInt(Elements[JackFormatColumns.ScanNumber]);
				} catch (NumberFormatException E) {
					System.err.println("ERROR: Unable to parse scan number from " + Elements[JackFormatColumns.ScanNumber]);
					return;
				}

				Annotation = Elements[JackFormatColumns.Annotation];
				AnnotationWithFlanking = Elements[JackFormatColumns.Annotation];
				// Cuts two characters from each end, for example "K.PEPTIDE.R" (11 chars) becomes
				// substring(2, 9) = "PEPTIDE". An annotation shorter than 4 characters makes
				// substring throw.
				Annotation = Annotation.substring(2, Annotation.length() - 2);

				Charge = Integer.parseInt(Elements[JackFormatColumns.Charge]);
				SourceProgram = Elements[JackFormatColumns.SourceProgram];
				ProteinName = Elements[JackFormatColumns.ProteinName];
				// A SpecProb that fails to parse forces Length to 0, so loaders reject the row.
				try {
					SpecProb = Double.parseDouble(Elements[JackFormatColumns.SpecProb]);
				} catch (Exception E2) {
					E2.printStackTrace();
					Length = 0;
					return;
				}
				// Length is set only after every Jack field has parsed, so reaching this line is
				// what makes the row valid.
				Length = Utils.GetUnModded(Annotation).length();
				OriginalLine = FileLine;
				return;
			} else if (Elements.length < InspectColumns.MinElements) {
				System.out.println("ShortLine: " + FileLine);
				return;
			}

			SpectrumFile = Elements[InspectColumns.SpectrumFile];
			try {
				ScanNumber = Integer.parseInt(Elements[InspectColumns.ScanNumber]);
			} catch (NumberFormatException E) {
				System.err.println("ERROR: Unable to parse scan number from " + Elements[InspectColumns.ScanNumber]);
				return;
			}

			Annotation = Elements[InspectColumns.Annotation];
			AnnotationWithFlanking = Elements[InspectColumns.Annotation];
			Annotation = Annotation.substring(2, Annotation.length() - 2);

			ProteinName = Elements[InspectColumns.ProteinName];
			if (ProteinName == null) {
				System.out.println("PROTEIN NAME IS NULL!!");
				System.out.println(FileLine);
			}
			// A non-numeric Charge or MQScore throws NumberFormatException, and this constructor
			// does not catch it.
			Charge = Integer.parseInt(Elements[InspectColumns.Charge]);
			MQScore = Double.parseDouble(Elements[InspectColumns.MQScore]);
			// Accepts either an integer or a decimal; "12.0" or "12.7" both become 12 after the
			// int cast.
			try {
				Length = Integer.parseInt(Elements[InspectColumns.Length]);
			} catch (NumberFormatException E) {
				try {
					Length = (int) Double.parseDouble(Elements[InspectColumns.Length]);
				} catch (Exception E2) {
					System.err.println("ERROR: Unable to parse length from " + Elements[InspectColumns.Length]);
					return;
				}
			}
			// Length is already set at this point, so a failed NTT must reset it to 0 explicitly
			// for the row to be rejected.
			try {
				NTT = Integer.parseInt(Elements[InspectColumns.NumTrypTermini]);
			} catch (NumberFormatException E) {
				try {
					NTT = (int) Double.parseDouble(Elements[InspectColumns.NumTrypTermini]);
				} catch (Exception E2) {
					System.err.println("ERROR: Unable to parse NTT from " + Elements[InspectColumns.NumTrypTermini]);
					Length = 0;
					return;
				}
			}
			try {
				FDR = Double.parseDouble(Elements[InspectColumns.FDR]);
			} catch (Exception E) {
				FDR = 1;
			}
			
			// Indexes 14 to 19 exist on any line that passed the 20-field minimum.
			FScore = Double.parseDouble(Elements[InspectColumns.FScore]);
			DeltaScoreAny = Double.parseDouble(Elements[InspectColumns.DeltaScoreAny]);
			DeltaScore = Double.parseDouble(Elements[InspectColumns.DeltaScore]);

			ProteinID = Integer.parseInt(Elements[InspectColumns.ProteinID]);
			TrieDBPos = Integer.parseInt(Elements[InspectColumns.TrieDBPos]);
			SpecFileOffset = Integer.parseInt(Elements[InspectColumns.SpecFileOffset]);

			//Parent MZ column may be missing
			if (Elements.length > InspectColumns.ParentMZ) {
				try {
					ParentMZ = Double.parseDouble(Elements[InspectColumns.ParentMZ]);
				} catch (Exception E) {
					ParentMZ = 0;
				}
			}

			// Parsed like ParentMZ, falling back to 0.
			if (Elements.length > InspectColumns.MZError) {
				try {
					MZError = Double.parseDouble(Elements[InspectColumns.MZError]);
				} catch (Exception E) {
					MZError = 0;
				}
			}

			// At least 29 fields (indexes 0 to 28) means the extended layout with genomic columns.
			// Each column falls back to its default on its own, so one bad value does not discard
			// the others.
			if (Elements.length > InspectColumns.OriginalFileName) {
				try {
					Chromosome = Integer.parseInt(Elements[InspectColumns.Chromosome]);
				} catch (Exception E) {
					Chromosome = -1;
				}

				try {
					Strand = Integer.parseInt(Elements[InspectColumns.Strand]);
				} catch (Exception E) {
					Strand = -1;
				}

				try {
					GenomicPos = Elements[InspectColumns.GenomicPos];
					if (GenomicPos.length() == 0)
						GenomicPos = EMPTY_STRING;
				} catch (Exception E) {
					GenomicPos = EMPTY_STRING;
				}

				try {
					SplicedSequence = Elements[InspectColumns.SplicedSequence];
					if (SplicedSequence.length() == 0)
						SplicedSequence = EMPTY_STRING;
				} catch (Exception E) {
					SplicedSequence = EMPTY_STRING;
				}

				try {
					Splices = Elements[InspectColumns.Splices];
					// For example, both "" and "null" store " ", which toString then writes back
					// as a single space.
					if ((Splices.length() == 0) || (Splices.compareTo("null") == 0))
						Splices = " ";
				} catch (Exception E) {
					Splices = EMPTY_STRING;
				}

				try {
					SearchDB = Elements[InspectColumns.SearchDB];
					if (SearchDB.length() == 0)
						SearchDB = EMPTY_STRING;
				} catch (Exception E) {
					SearchDB = EMPTY_STRING;
				}
			} else if (Elements.length > InspectColumns.MZError + 1) {
				try {
					SpecProb = Double.parseDouble(Elements[InspectColumns.MZError + 1]);
				} catch (Exception E) {
					SpecProb = -1;
				}
			}

			if (Elements.length > InspectColumns.OriginalFileName) {
				try {
					OriginalFileName = Elements[InspectColumns.OriginalFileName];
					if (OriginalFileName.length() == 0)
						OriginalFileName = EMPTY_STRING;
				} catch (Exception E) {
					OriginalFileName = EMPTY_STRING;
				}
			}

			// From here each later column is read only if the line reaches its index, so a line of
			// 31 fields sets LocalFDR and DeltaKnown but leaves DeltaKnownAnn null and IsNovel
			// false.
			if (Elements.length > InspectColumns.LocalFDR) {
				try {
					LocalFDR = Double.parseDouble(Elements[InspectColumns.LocalFDR]);
				} catch (Exception E) {
					LocalFDR = -1;
				}
			}

			if (Elements.length > InspectColumns.DeltaKnown) {
				try {
					DeltaKnown = Double.parseDouble(Elements[InspectColumns.DeltaKnown]);
				} catch (Exception E) {
					DeltaKnown = Double.NaN;
				}
			}

			if (Elements.length > InspectColumns.DeltaKnownAnn) {
				try {
					DeltaKnownAnn = Elements[InspectColumns.DeltaKnownAnn];
				} catch (Exception E) {
					DeltaKnownAnn = null;
				}
			}

			// Boolean.parseBoolean returns true only for "true" in any letter case, so any other
			// text, including an empty column, gives false.
			if (Elements.length > InspectColumns.IsNovel) {
				try {
					IsNovel = Boolean.parseBoolean(Elements[InspectColumns.IsNovel]);
				} catch (Exception E) {
					IsNovel = false;
				}
			}

			// When index 33 is present it replaces any SpecProb value set above.
			if (Elements.length > InspectColumns.SpecProb) {
				try {
					SpecProb = Double.parseDouble(Elements[InspectColumns.SpecProb]);
				} catch (Exception E) {
					SpecProb = -1;
				}
			}
		} else {
			Elements = FileLine.split("\t", -1);
			// MSGFDB lines need 13 fields; shorter ones return with Length 0.
			if (Elements.length < MSGFDBFormatColumns.MinElements) {
				System.out.println("ShortLine: " + FileLine);
				return;
			}

			SpectrumFile = Elements[MSGFDBFormatColumns.SpectrumFile];
			try {
				ScanNumber = Integer.parseInt(Elements[MSGFDBFormatColumns.ScanNumber]);
			} catch (NumberFormatException E) {
				System.err.println("ERROR: Unable to parse scan number from " + Elements[MSGFDBFormatColumns.ScanNumber]);
				return;
			}
			// A scan number of 0 or below is replaced by the spectrum index minus one, for example
			// SpecIndex 5 gives ScanNumber 4.
			if (ScanNumber <= 0) {
				try {
					// Without a valid scan number, fall back to one less than
					// the spectrum index.
					ScanNumber = Integer.parseInt(Elements[MSGFDBFormatColumns.SpecIndex]) - 1;
				} catch (NumberFormatException E) {
					System.err.println("ERROR: Unable to parse scan number from " + Elements[MSGFDBFormatColumns.SpecIndex]);
					return;
				}
			}
			Annotation = Elements[MSGFDBFormatColumns.Annotation];
			AnnotationWithFlanking = Elements[MSGFDBFormatColumns.Annotation];
			// Flanking residues are stripped only when the annotation contains a '.', so a bare
			// "PEPTIDE" is kept whole.
			if (Annotation.indexOf('.') >= 0)
				Annotation = Annotation.substring(2, Annotation.length() - 2);

			ProteinName = Elements[MSGFDBFormatColumns.Protein];
			if (ProteinName == null) {
				System.out.println("PROTEIN NAME IS NULL!!");
				System.out.println(FileLine);
			}
			// Charge, PrecursorMZ, PrecursorPPM and SpecProb are parsed without a catch, so bad
			// values there throw to the caller.
			Charge = Integer.parseInt(Elements[MSGFDBFormatColumns.Charge]);
			MQScore = -1;
			// Counts every character of Annotation, including any modification characters it
			// carries, so Length is positive for any non-empty peptide.
			Length = Annotation.length();
			// A 13-field line has no index 13; the resulting ArrayIndexOutOfBoundsException is
			// caught here and FDR becomes 1.
			try {
				FDR = Double.parseDouble(Elements[MSGFDBFormatColumns.FDR]);
			} catch (Exception E) {
				FDR = 1;
			}
			// This layout has no such scores, so these fields get NaN and the ID and offset fields
			// get -1 as placeholders.
			FScore = Double.NaN;
			DeltaScoreAny = Double.NaN;
			DeltaScore = Double.NaN;

			ProteinID = -1;
			TrieDBPos = -1;
			SpecFileOffset = -1;

			ParentMZ = Double.parseDouble(Elements[MSGFDBFormatColumns.PrecursorMZ]);
			MZError =  Double.parseDouble(Elements[MSGFDBFormatColumns.PrecursorPPM]);
			SpecProb = Double.parseDouble(Elements[MSGFDBFormatColumns.SpecProb]);
		}
		// Reached only by accepted Inspect or MSGFDB lines, since rejected ones return earlier;
		// the writers split this value, so an object whose line was rejected has no OriginalLine
		// to write from.
		OriginalLine = FileLine;
	}

	/**
	 * Leaves every field at its default, including a null OriginalLine, so the writers and
	 * DebugPrint need OriginalLine assigned before use.
	 */
	public InspectAnnotation()
	{

	}

	/**
	 * A path that is a file is loaded directly. Otherwise each entry of the directory is loaded
	 * with LoadInspectResultsFile and the results are appended in the order File.list returns
	 * them.
	 */
	public static InspectAnnotation[]		LoadInpsectResultsDir(String Dir)
	{
		File DirFile = new File(Dir);
		if (DirFile.isFile())
			return LoadInspectResultsFile(Dir);

		System.out.println("We are loading from a directory: " + Dir);

		ArrayList Annotations = new ArrayList();
		String[] Files = DirFile.list();
		for (int i=0; i<Files.length; i++)
		{
			System.out.println("Loading from " + Files[i]);
			InspectAnnotation[] Temp = LoadInspectResultsFile(DirFile.getAbsolutePath() + File.separator + Files[i]);
			// A file that could not be opened or read returns null and contributes nothing, thanks
			// to the Temp != null guard.
			for (int j=0; (Temp != null) && (j<Temp.length); j++)
			{
				// Replaces the full path set by LoadInspectResultsFile with the bare entry name.
				Temp[j].OriginalFileName = Files[i];
				Annotations.add(Temp[j]);
			}
		}

		System.out.println("Loaded " + Annotations.size() + " annotations from directory " + Dir);
		InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
		for (int i=0; i<Ret.length; i++)
			Ret[i] = (InspectAnnotation)Annotations.get(i);
		return Ret;
	}

	/**
	 * Returns the distinct unmodified peptides found in one file or in every file of a directory.
	 */
	public static String[] LoadPeptidesDir(String Dir)
	{
		File DirFile = new File(Dir);
		if (DirFile.isFile())
			return LoadPeptidesFile(Dir);

		System.out.println("We are loading from a directory: " + Dir);

		ArrayList Annotations = new ArrayList();
		String[] Files = DirFile.list();
		for (int i=0; i<Files.length; i++)
		{
			System.out.println("Loading from " + Files[i]);
			String[] Temp = LoadPeptidesFile(DirFile.getAbsolutePath() + File.separator + Files[i]);

			for (int j=0; (Temp != null) && (j<Temp.length); j++)
			{
				// ArrayList.contains is a linear scan, so deduplication cost grows with the square
				// of the peptide count.
				String UnModded = Utils.GetUnModded(Temp[j]);
				if (!(Annotations.contains(UnModded)))
					Annotations.add(UnModded);
			}
		}
		System.out.println("Loaded " + Annotations.size() + " annotations from directory " + Dir);
		return Utils.ConvertArraylistToStringArray(Annotations);

	}

	/**
	 * Collects distinct unmodified peptides from the annotation column of one file, skipping blank
	 * and '#' lines. Returns null if the file cannot be opened or a read fails partway.
	 */
	public static String[] LoadPeptidesFile(String File)
	{
		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String[] Bits;
		ArrayList Annotations = new ArrayList();
		while (Line != null)
		{
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				// This split drops trailing empty fields, but only the annotation column at index
				// 2 is needed, and lines with 2 or fewer fields are skipped.
				Bits = Line.split("\t");
				if (Bits.length >InspectColumns.Annotation)
				{
					String UnModded = Utils.GetUnModded(Bits[InspectColumns.Annotation]);
					if (!(Annotations.contains(UnModded)))
						Annotations.add(UnModded);
				}
			}
			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}

		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}
		return Utils.ConvertArraylistToStringArray(Annotations);

	}

	/**
	 * Loads every valid row of one file, in file order, into an array. It returns null if the file
	 * cannot be opened or if any read fails, discarding rows already parsed.
	 */
	public static InspectAnnotation[]		LoadInspectResultsFile(String File)
	{
		// Set to true to print each line and pause on Utils.WaitForEnter after it.
		boolean LocalDebug = false;

		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		if (LocalDebug)
			System.out.println("Loading InsPecT results from " + File);

		ArrayList Annotations = new ArrayList();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				if (LocalDebug)
				{
					System.out.println("Adding annotation:");
					System.out.println(Line);
				}

				InspectAnnotation NewAnnotation = new InspectAnnotation(Line);

				// Length > 0 is the constructor's acceptance signal, so blank, short and
				// unparsable rows are dropped here.
				if (NewAnnotation.Length > 0)
				{
					// Records the full path given by the caller.
					NewAnnotation.OriginalFileName = File;
					Annotations.add(NewAnnotation);

					if (LocalDebug)
						System.out.println("Added the new annotation!!");
				}
				else
					if (LocalDebug)
						System.out.println("Did not add the new annotation!!");

				if (LocalDebug)
					Utils.WaitForEnter();
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
		for (int i=0; i<Annotations.size(); i++)
			Ret[i] = (InspectAnnotation)Annotations.get(i);

		return Ret;
	}

	/**
	 * Like LoadInspectResultsFile, but the result is sorted ascending by the score in Column. The
	 * score is looked up by InsertIncreasingOrder, which handles only InspectColumns.SpecProb and
	 * InspectColumns.FScore.
	 */
	public static InspectAnnotation[]		LoadInspectResultsFileIncreasingOrder(String File, int Column)
	{
		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		ArrayList Annotations = new ArrayList();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				InspectAnnotation NewAnnotation = new InspectAnnotation(Line);

				if (NewAnnotation.Length > 0)
				{
					NewAnnotation.OriginalFileName = File;
					// Binary insertion at each row keeps the list sorted as it grows, and a new
					// row goes in front of any rows with an equal score.
					Annotations = InsertIncreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
				}
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
		for (int i=0; i<Annotations.size(); i++)
			Ret[i] = (InspectAnnotation)Annotations.get(i);
		return Ret;
	}

	/**
	 * Keeps, for each spectrum file and scan, only the lowest-scoring target row and the
	 * lowest-scoring decoy row. Rows are first sorted ascending by Column and then filtered in
	 * that order, so the first row of each kind is the one kept.
	 */
	public static InspectAnnotation[]		LoadInspectResultsFileIncreasingOrderTwoVotes(String File, int Column)
	{
		// Any column other than SpecProb or FScore falls back to an unsorted, unfiltered load with
		// a warning.
		if (Column == InspectColumns.SpecProb)
		{}
		else if (Column == InspectColumns.FScore)
		{}
		else
		{
			System.out.println("WARNING: Cannot sort by anything but SpecProb or FScore!!");
			return LoadInspectResultsFile(File);
		}
		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		ArrayList Annotations = new ArrayList();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				InspectAnnotation NewAnnotation = new InspectAnnotation(Line);

				//Skip invalid annotations
				if (NewAnnotation.Length > 0)
				{
					NewAnnotation.OriginalFileName = File;
					Annotations = InsertIncreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
				}
				else
					System.err.println("WARNING: Skipping invalid file line: " + Line);
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		//So at this point, we've loaded the annotations and we have them sorted in increasing order.
		int Index = 0;
		// Maps "file_scan" to a boolean pair: slot 0 set once a target row has been kept, slot 1
		// once a decoy row has been kept.
		Hashtable ScanHash = new Hashtable();  //each element is bool[2]
		boolean LocalDebug = false;
		System.out.println("Loaded " + Annotations.size() + " anns");
		// Index advances only when a row is kept. After a removal, the next row shifts into the
		// same position and is examined in the following pass.
		while (Index < Annotations.size())
		{
			InspectAnnotation CurrAnn = (InspectAnnotation)Annotations.get(Index);
			// This key joins with "_" rather than RESERVED_CHAR and does not check file names for
			// either character.
			String HashKey = CurrAnn.SpectrumFile + "_" + CurrAnn.ScanNumber;

			if (LocalDebug)
				System.out.println("CurrAnn: " + HashKey + " - " + CurrAnn.SpecProb + " - " + CurrAnn.ProteinName);
			boolean[] FoundInfo = null;

			if (ScanHash.containsKey(HashKey))
			{
				FoundInfo = (boolean[])ScanHash.get(HashKey);

				if (LocalDebug)
				{
					System.out.println("We've seen this guy before!!");
					System.out.println("Seen true: " + FoundInfo[0]);
					System.out.println("Seen false: " + FoundInfo[1]);
				}
			}
			else
			{
				FoundInfo = new boolean[2];
				FoundInfo[0] = false;
				FoundInfo[1] = false;

				if (LocalDebug)
					System.out.println("We've NEVER seen this guy before!!");
			}

			if (CurrAnn.ProteinName == null)
			{
				System.out.println(CurrAnn.OriginalLine);
			}

			//Drop this annotation if we already kept one of the same kind (target or decoy) for this scan
			if ((Utils.IsDecoyProtein(CurrAnn.ProteinName) && FoundInfo[1]) ||
					(!Utils.IsDecoyProtein(CurrAnn.ProteinName) && FoundInfo[0]))
			{
				// Example: scan A with target 1e-10, decoy 1e-8, then target 1e-6 in sorted order
				// keeps the first two rows and removes the third.
				Annotations.remove(Index);
				//Hash remains the same...
				if (LocalDebug)
				{
					System.out.println("We've seen the same version of this guy before, removing it from list!!");
					Utils.WaitForEnter();
				}
			}
			else
			{
				//Note that we've seen a version of the desired type of this guy before...
				if (Utils.IsDecoyProtein(CurrAnn.ProteinName))
					FoundInfo[1] = true;
				else
					FoundInfo[0] = true;

				// The same array object stays in the table, so the flags set just above are
				// visible on later lookups of this key.
				ScanHash.put(HashKey, FoundInfo);
				Index++;

				if (LocalDebug)
				{
					System.out.println("We're adding new info about this guy!!");
					System.out.println("Seen true: " + FoundInfo[0]);
					System.out.println("Seen false: " + FoundInfo[1]);
					Utils.WaitForEnter();
				}
			}
		}

		System.out.println("Reduced to " + Annotations.size() + " anns of extreme values only");
		InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
		for (int i=0; i<Annotations.size(); i++)
			Ret[i] = (InspectAnnotation)Annotations.get(i);

		return Ret;
	}


	/**
	 * Mirror of the increasing version: the list is sorted descending, so the row kept for each
	 * spectrum and each kind (target or decoy) is the highest-scoring one.
	 */
	public static InspectAnnotation[]		LoadInspectResultsFileDecreasingOrderTwoVotes(String File, int Column)
	{
		if (Column == InspectColumns.SpecProb)
		{}
		else if (Column == InspectColumns.FScore)
		{}
		else
		{
			System.out.println("WARNING: Cannot sort by anything but SpecProb or FScore!!");
			return LoadInspectResultsFile(File);
		}

		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		ArrayList Annotations = new ArrayList();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				InspectAnnotation NewAnnotation = new InspectAnnotation(Line);

				if (NewAnnotation.Length > 0)
				{
					NewAnnotation.OriginalFileName = File;
					// Rows with equal scores are inserted before their matches, so the most
					// recently read of them is kept by the filter below.
					Annotations = InsertDecreasingOrder(Annotations, NewAnnotation, 0, Annotations.size(), Column);
				}
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		//So at this point, we've loaded the annotations and we have them sorted in decreasing order.
		int Index = 0;
		Hashtable ScanHash = new Hashtable();
		boolean LocalDebug = false;
		System.out.println("Loaded " + Annotations.size() + " anns");
		// Same filter as the increasing version: the first target and the first decoy per
		// "file_scan" key survive and later rows of the same kind are removed in place.
		while (Index < Annotations.size())
		{
			InspectAnnotation CurrAnn = (InspectAnnotation)Annotations.get(Index);
			String HashKey = CurrAnn.SpectrumFile + "_" + CurrAnn.ScanNumber;

			if (LocalDebug)
				System.out.println("CurrAnn: " + HashKey + " - " + CurrAnn.SpecProb + " - " + CurrAnn.ProteinName);
			boolean[] FoundInfo = null;

			if (ScanHash.containsKey(HashKey))
			{
				FoundInfo = (boolean[])ScanHash.get(HashKey);

				if (LocalDebug)
				{
					System.out.println("We've seen this guy before!!");
					System.out.println("Seen true: " + FoundInfo[0]);
					System.out.println("Seen false: " + FoundInfo[1]);
				}
			}
			else
			{
				FoundInfo = new boolean[2];
				FoundInfo[0] = false;
				FoundInfo[1] = false;

				if (LocalDebug)
					System.out.println("We've NEVER seen this guy before!!");
			}

			//Drop this annotation if we already kept one of the same kind (target or decoy) for this scan
			if ((Utils.IsDecoyProtein(CurrAnn.ProteinName) && FoundInfo[1]) ||
					(!Utils.IsDecoyProtein(CurrAnn.ProteinName) && FoundInfo[0]))
			{
				Annotations.remove(Index);
				//Hash remains the same...
				if (LocalDebug)
				{
					System.out.println("We've seen the same version of this guy before, removing it from list!!");
					Utils.WaitForEnter();
				}
			}
			else
			{
				//Note that we've seen a version of the desired type of this guy before...
				if (Utils.IsDecoyProtein(CurrAnn.ProteinName))
					FoundInfo[1] = true;
				else
					FoundInfo[0] = true;

				ScanHash.put(HashKey, FoundInfo);
				Index++;

				if (LocalDebug)
				{
					System.out.println("We're adding new info about this guy!!");
					System.out.println("Seen true: " + FoundInfo[0]);
					System.out.println("Seen false: " + FoundInfo[1]);
					Utils.WaitForEnter();
				}
			}
		}

		System.out.println("Reduced to " + Annotations.size() + " anns of extreme values only");
		InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
		for (int i=0; i<Annotations.size(); i++)
			Ret[i] = (InspectAnnotation)Annotations.get(i);

		return Ret;
	}

	/**
	 * Returns a table from "file@scan" to a double pair holding the best target value and the best
	 * decoy value of Column for that spectrum. The file is read raw, without the constructor, and
	 * null is returned if it cannot be opened or read.
	 */
	public static Hashtable	LoadInspectScoresTwoVotes(String File, int Column)
	{
		// The chosen direction decides both the starting sentinel and the comparison. SpecProb,
		// FDR and LocalFDR prefer low values; MQScore, FScore and the delta scores prefer high
		// ones.
		boolean LowIsBetter = true;
		if (Column == InspectColumns.SpecProb)
			LowIsBetter = true;
		else if (Column == InspectColumns.FDR)
			LowIsBetter = true;
		else if (Column == InspectColumns.LocalFDR)
			LowIsBetter = true;
		else if (Column == InspectColumns.MQScore)
			LowIsBetter = false;
		else if (Column == InspectColumns.FScore)
			LowIsBetter = false;
		else if (Column == InspectColumns.DeltaScore)
			LowIsBetter = false;
		else if (Column == InspectColumns.DeltaScoreAny)
			LowIsBetter = false;
		else
		{
			// Any other column is ranked as higher-is-better.
			System.out.println("WARNING: You are trying to rank Inspect results by a non-canonical column.  We assume that a higher value is better\n");
			LowIsBetter = false;
		}

		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		Hashtable ScanHash = new Hashtable();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				// Trailing empty fields are dropped by this split, so a Column index past the last
				// non-empty field throws ArrayIndexOutOfBoundsException.
				String[] Bits = Line.split("\t");
				//Build our own hash key = file name + '@' + scan number
				if (Bits[InspectColumns.SpectrumFile].indexOf(RESERVED_CHAR) >= 0)
				{
					System.err.println("ERROR: Cannot hash file name '" + Bits[InspectColumns.SpectrumFile] + "' containing reserved char '" + RESERVED_CHAR + "'!");
					System.exit( -1);
				}

				// The raw scan text is used, so "7" and "07" give different keys.
				String HashKey = Bits[InspectColumns.SpectrumFile] + RESERVED_CHAR + Bits[InspectColumns.ScanNumber];

				double[] FoundInfo = null;

				if (ScanHash.containsKey(HashKey))
					FoundInfo = (double[])ScanHash.get(HashKey);
				else
				{
					// A slot that never sees a row keeps its sentinel. For example, a scan with
					// only target rows under SpecProb ends with a decoy slot of +Infinity.
					FoundInfo = new double[2];
					if (LowIsBetter)
					{
						FoundInfo[0] = Double.POSITIVE_INFINITY;
						FoundInfo[1] = Double.POSITIVE_INFINITY;
					}
					else
					{
						FoundInfo[0] = Double.NEGATIVE_INFINITY;
						FoundInfo[1] = Double.NEGATIVE_INFINITY;
					}
				}

				// Parsed without a catch, so a non-numeric value in Column throws
				// NumberFormatException.
				double CurrVal = Double.parseDouble(Bits[Column]);

				int Index;
				// Utils.IsDecoyProtein decides the slot: 1 for decoy, 0 for target.
				if (Utils.IsDecoyProtein(Bits[InspectColumns.ProteinName]))
					Index = 1;
				else
					Index = 0;

				if (LowIsBetter)
				{
					if (CurrVal < FoundInfo[Index])
						FoundInfo[Index] = CurrVal;
				}
				else
				{
					if (CurrVal > FoundInfo[Index])
						FoundInfo[Index] = CurrVal;
				}

				ScanHash.put(HashKey, FoundInfo);
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		return ScanHash;
	}

	/**
	 * Recursive binary insertion over the half-open range [Start, End) of a list already in
	 * ascending order. Example: inserting 3 into [1,3,3,5] checks index 2 (3, equal, go left),
	 * then index 1 (3, equal, go left), then index 0 (1, go right), and inserts at index 1. An
	 * unsupported ScoreColumn returns null rather than the list.
	 */
	private static ArrayList InsertIncreasingOrder(ArrayList CurrList, InspectAnnotation NewAnn, int Start, int End, int ScoreColumn)
	{
		boolean LocalDebug = false;

		if (LocalDebug)
			System.out.println("[" + Start + "-" + End + "]");

		// An empty range is the insertion point. add() shifts later elements right, so the list
		// stays sorted.
		if (Start == End)
		{
			if (LocalDebug)
			{
				System.out.println("Start = End (" + Start + "): adding NewAnn with value " +NewAnn.SpecProb + " here");
				Utils.WaitForEnter();
			}
			CurrList.add(Start, NewAnn);
			return CurrList;
		}

		// The midpoint is computed as Start plus half the width, so Start + End never overflows;
		// with End - Start = 1 MidIndex equals Start.
		int MidIndex = Start + ((End - Start) / 2);
		double NewScore;
		double CurrScore;
		InspectAnnotation CurrAnn = (InspectAnnotation)CurrList.get(MidIndex);

		// Only SpecProb and FScore are supported keys; for any other column, nothing is inserted.
		if (ScoreColumn == InspectColumns.SpecProb)
		{
			NewScore = NewAnn.SpecProb;
			CurrScore = CurrAnn.SpecProb;
		}
		else if (ScoreColumn == InspectColumns.FScore)
		{
			NewScore = NewAnn.FScore;
			CurrScore = CurrAnn.FScore;
		}
		else
		{
			System.err.println("ERROR: Unsupported score type for p-Value computation!!");
			return null;
		}

		//Smaller scores go into the lower half, larger ones into the upper half
		if (NewScore < CurrScore)
		{
			if (LocalDebug)
			{
				System.out.println("New Ann < CurrAnn[" + MidIndex + "], " + NewAnn.SpecProb + " < " + CurrAnn.SpecProb);
				Utils.WaitForEnter();
			}
			// NaN compares false both ways, so a NaN score skips both branches and is placed like
			// a tie.
			return InsertIncreasingOrder(CurrList, NewAnn, Start, MidIndex, ScoreColumn);
		}
		if (NewScore > CurrScore)
		{
			if (LocalDebug)
			{
				System.out.println("New Ann > CurrAnn[" + MidIndex + "], " + NewAnn.SpecProb + " > " + CurrAnn.SpecProb);
				Utils.WaitForEnter();
			}
			// MidIndex + 1 excludes the probed element, so every step shrinks the range and the
			// recursion ends.
			return InsertIncreasingOrder(CurrList, NewAnn, MidIndex + 1, End, ScoreColumn);
		}

		if (LocalDebug)
		{
			System.out.println("New Ann = CurrAnn[" + MidIndex + "], " + NewAnn.SpecProb + " = " + CurrAnn.SpecProb);
			Utils.WaitForEnter();
		}
		// An equal score goes on into the lower half, so it lands before every equal element and
		// among ties the newest row comes first.
		return InsertIncreasingOrder(CurrList, NewAnn, Start, MidIndex, ScoreColumn);
	}

	/**
	 * Mirror of InsertIncreasingOrder for a list kept in descending order. Equal scores are also
	 * inserted before all their matches.
	 */
	private static ArrayList		InsertDecreasingOrder(ArrayList CurrList, InspectAnnotation NewAnn, int Start, int End, int ScoreColumn)
	{
		boolean LocalDebug = false;

		if (LocalDebug)
			System.out.println("[" + Start + "-" + End + "]");

		if (Start == End)
		{
			if (LocalDebug)
			{
				System.out.println("Start = End (" + Start + "): adding NewAnn with value " +NewAnn.SpecProb + " here");
				Utils.WaitForEnter();
			}
			CurrList.add(Start, NewAnn);
			return CurrList;
		}

		// Example: inserting 4 into [9,5,4,1] probes index 2 (4, equal, go left), then index 1 (5,
		// go right), then finds the empty range [2,2) and inserts at 2, before the existing 4.
		int MidIndex = Start + ((End - Start) / 2);
		double NewScore;
		double CurrScore;
		InspectAnnotation CurrAnn = (InspectAnnotation)CurrList.get(MidIndex);

		if (ScoreColumn == InspectColumns.SpecProb)
		{
			NewScore = NewAnn.SpecProb;
			CurrScore = CurrAnn.SpecProb;
		}
		else if (ScoreColumn == InspectColumns.FScore)
		{
			NewScore = NewAnn.FScore;
			CurrScore = CurrAnn.FScore;
		}
		else
		{
			System.err.println("ERROR: Unsupported score type for p-Value computation!!");
			return null;
		}

		//Larger scores go into the lower half, smaller ones into the upper half
		if (NewScore > CurrScore)
		{
			if (LocalDebug)
			{
				System.out.println("New Ann < CurrAnn[" + MidIndex + "], " + NewAnn.SpecProb + " < " + CurrAnn.SpecProb);
				Utils.WaitForEnter();
			}
			// A larger new score belongs before the midpoint in descending order, so the search
			// continues in [Start, MidIndex).
			return InsertDecreasingOrder(CurrList, NewAnn, Start, MidIndex, ScoreColumn);
		}
		if (NewScore < CurrScore)
		{
			if (LocalDebug)
			{
				System.out.println("New Ann > CurrAnn[" + MidIndex + "], " + NewAnn.SpecProb + " > " + CurrAnn.SpecProb);
				Utils.WaitForEnter();
			}
			// A smaller new score belongs after the midpoint, so the search continues in [MidIndex
			// + 1, End).
			return InsertDecreasingOrder(CurrList, NewAnn, MidIndex + 1, End, ScoreColumn);
		}

		if (LocalDebug)
		{
			System.out.println("New Ann = CurrAnn[" + MidIndex + "], " + NewAnn.SpecProb + " = " + CurrAnn.SpecProb);
			Utils.WaitForEnter();
		}
		return InsertDecreasingOrder(CurrList, NewAnn, Start, MidIndex, ScoreColumn);
	}

	/**
	 * Maps "spectrum base name without extension@scan" to the row with the highest MQScore for
	 * that spectrum. Returns null if the file cannot be opened or read.
	 */
	public static Hashtable	LoadInspectResultsFileToHash(String File)
	{
		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		Hashtable Annotations = new Hashtable();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				InspectAnnotation NewAnnotation = new InspectAnnotation(Line);
				// Assigned before the validity check, but rejected rows never reach the table.
				NewAnnotation.OriginalFileName = File;

				if (NewAnnotation.Length > 0)
				{
					//Build our own hash key = file name + '@' + scan number
					String fileName = Utils.GetBaseNameNoExtension(NewAnnotation.SpectrumFile);
					// Exits the whole process, not just this call, so that every key contains
					// exactly one RESERVED_CHAR.
					if (fileName.indexOf(RESERVED_CHAR) >= 0) {
						System.err.println("ERROR: Cannot hash file name '" + fileName + "' containing reserved char '" + RESERVED_CHAR + "'!");
						System.exit( -1); }

					String HashKey = fileName + RESERVED_CHAR + NewAnnotation.ScanNumber;
					if (Annotations.containsKey(HashKey))
					{
						InspectAnnotation OldAnnotation = (InspectAnnotation)Annotations.get(HashKey);
						// A strictly higher MQScore replaces the stored row, so on a tie the row
						// read first is kept.
						if (OldAnnotation.MQScore < NewAnnotation.MQScore)
							Annotations.put(HashKey, NewAnnotation);
					}
					else
						Annotations.put(HashKey, NewAnnotation);
				}
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		return Annotations;
	}

	/**
	 * Maps each peptide, with flanking residues stripped, to its row with the lowest SpecProb.
	 * Modification characters stay in the key, so differently modified forms get separate entries.
	 */
	public static Hashtable	LoadInspectResultsFileToPeptideHash(String File)
	{
		BufferedReader	Reader;
		try
		{
			Reader = new BufferedReader(new FileReader(File));
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		String Line;
		try
		{
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		Hashtable Annotations = new Hashtable();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				InspectAnnotation NewAnnotation = new InspectAnnotation(Line);
				NewAnnotation.OriginalFileName = File;

				if (NewAnnotation.Length > 0)
				{
					//Hash key is the peptide annotation
					String HashKey = NewAnnotation.Annotation;
					if (Annotations.containsKey(HashKey))
					{
						InspectAnnotation OldAnnotation = (InspectAnnotation)Annotations.get(HashKey);
						// A strictly lower SpecProb replaces the stored row, and ties keep the
						// first. A row whose SpecProb stayed at the -1 sentinel compares lower
						// than any real probability.
						if (OldAnnotation.SpecProb > NewAnnotation.SpecProb)
							Annotations.put(HashKey, NewAnnotation);
					}
					else
						Annotations.put(HashKey, NewAnnotation);
				}
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		return Annotations;
	}

	/**
	 * Maps each protein name to an Object pair: [0] an ArrayList of the distinct annotation
	 * strings (as written, with flanking) and [1] an Integer count of rows for that protein. Any
	 * I/O error exits the process.
	 */
	public static Hashtable	LoadIntoProteinHashtable(String FileName)
	{
		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		Hashtable Result = new Hashtable();

		try
		{
			buf = new BufferedReader(new FileReader(FileName));
			Line = buf.readLine();
		}
		catch (IOException E){E.printStackTrace();System.exit(-1);}

		while (Line != null)
		{
			// The line is trimmed before the blank and '#' tests, so indented comment lines are
			// skipped too.
			Line = Line.trim();
			if ((Line.length() == 0) || (Line.charAt(0) == '#'))
			{
				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
				continue;
			}

			Bits = Line.split("\t");

			//Get the protein name from the line
			String ProteinName = Bits[InspectColumns.ProteinName];
			//Get the peptide from the line
			String Peptide = Bits[InspectColumns.Annotation];

			if (Result.containsKey(ProteinName))
			{
				Object[] Value = (Object[])Result.get(ProteinName);
				// The peptide list grows only for new annotations, but the count at [1] goes up
				// for every row, so it counts spectra rather than peptides.
				if (!((ArrayList)Value[0]).contains(Peptide))
					((ArrayList)Value[0]).add(Peptide);
				int NewSpecCount = ((Integer)Value[1]).intValue() + 1;
				Value[1] = new Integer(NewSpecCount);
				Result.put(ProteinName, Value);
			}
			else
			{
				// First row for a protein: one peptide and a count of 1.
				Object[] Value = new Object[2];
				Value[0] = new ArrayList();
				((ArrayList)Value[0]).add(Peptide);
				Value[1] = new Integer(1);
				Result.put(ProteinName, Value);
			}

			try{Line = buf.readLine();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		try{buf.close();}
		catch (IOException E){E.printStackTrace();System.exit(-1);}

		return Result;
	}

	/**
	 * Copies the list into an array, casting each element; a non-InspectAnnotation element throws
	 * ClassCastException.
	 */
	public static InspectAnnotation[]		ArrayListToList(ArrayList Old)
	{
		InspectAnnotation[] Ret = new InspectAnnotation[Old.size()];
		for (int i=0; i<Old.size(); i++)
			Ret[i] = (InspectAnnotation)Old.get(i);
		return Ret;
	}

	/**
	 * Match test that ignores SpectrumFile and compares scan, flanked annotation, charge, MQScore,
	 * FDR and SpecProb. Doubles are compared with exact ==, so NaN never matches and values that
	 * differ only in rounding do not match. A null AnnotationWithFlanking on this object throws.
	 */
	public boolean		compareToNoSpecFile(InspectAnnotation Ann)
	{
		if (ScanNumber != Ann.ScanNumber)
			return false;
		if (AnnotationWithFlanking.compareTo(Ann.AnnotationWithFlanking) != 0)
			return false;
		if (Charge != Ann.Charge)
			return false;
		if (MQScore != Ann.MQScore)
			return false;
		if (FDR != Ann.FDR)
			return false;
		if (SpecProb != Ann.SpecProb)
			return false;
		return true;
	}

	/**
	 * Linear search that skips null slots and returns the first index whose entry matches CurrAnn
	 * by compareToNoSpecFile, or -1.
	 */
	public static int	indexOfNoSpecFile(InspectAnnotation[] CurrList, InspectAnnotation CurrAnn)
	{
		for (int i=0; i<CurrList.length; i++)
		{
			if (CurrList[i] == null)
				continue;
			if (CurrList[i].compareToNoSpecFile(CurrAnn))
				return i;
		}
		return -1;
	}

	/**
	 * Rewrites an Inspect row using the parsed fields plus raw text from OriginalLine for the PRM,
	 * fraction and intensity columns, which are not stored as fields. Optional trailing columns
	 * are written only when the original line had them.
	 */
	public String toStringMinimal()
	{
		// This split drops trailing empty fields, unlike the constructor's split with limit -1, so
		// the length tests below can take a shorter branch than the constructor did for the same
		// line.
		String[] Bits = OriginalLine.split("\t");

		//Elements from annotation file
		String Ret = "";
		Ret += SpectrumFile+"\t";
		Ret += ScanNumber+"\t";
		Ret += AnnotationWithFlanking+"\t";
		Ret += ProteinName+"\t";

		Ret += Charge + "\t" +
		MQScore + "\t" +
		Length + "\t" +
		Bits[InspectColumns.TotalPRMScore] + "\t" +
		Bits[InspectColumns.MedianPRMScore] + "\t";

		Ret += Bits[InspectColumns.FractionY] + "\t" +
		Bits[InspectColumns.FractionB] + "\t" +
		Bits[InspectColumns.Intensity] + "\t" +
		NTT + "\t";

		Ret += FDR + "\t" +
		FScore + "\t" +
		DeltaScoreAny + "\t" +
		DeltaScore + "\t" +
		ProteinID + "\t" +
		TrieDBPos + "\t";

		Ret += SpecFileOffset;
		// ParentMZ and MZError are written only if the original line reached index 20. A ParentMZ
		// of 0 is written as two single-space placeholders.
		if (Bits.length > InspectColumns.ParentMZ)
		{
			if (ParentMZ != 0)
				Ret += "\t"+ParentMZ+"\t"+MZError;
			else
				Ret += "\t \t ";
		}

		//Pass on the genomic columns if the original line had them, as the constructor reads them
		if (Bits.length > InspectColumns.OriginalFileName)
		{
			Ret += "\t" + Chromosome;
			Ret += "\t" + Strand;
			Ret += "\t" + GenomicPos;
			Ret += "\t" + SplicedSequence;
			Ret += "\t" + Splices;
			Ret += "\t" + SearchDB;
		}
		else if (Bits.length > InspectColumns.MZError + 1)
		{
			// The older layout's column 22: SpecProb when it was parsed, else the text as read.
			if (SpecProb != -1)
				Ret += "\t" + SpecProb;
			else
				Ret += "\t" + Bits[InspectColumns.MZError + 1];
		}

		// Each later column is written only if the original line reached its index. Sentinel
		// values (-1, NaN, null) become empty columns so the column positions are kept.
		if (Bits.length > InspectColumns.OriginalFileName)
			Ret += "\t" + OriginalFileName;
		if (Bits.length > InspectColumns.LocalFDR)
			if (LocalFDR != -1)
				Ret += "\t" + LocalFDR;
			else
				Ret += "\t";
		if (Bits.length > InspectColumns.DeltaKnown)
			if (!Double.isNaN(DeltaKnown))
				Ret += "\t" + DeltaKnown;
			else
				Ret += "\t";
		if (Bits.length > InspectColumns.DeltaKnownAnn)
			if (DeltaKnownAnn != null)
				Ret += "\t" + DeltaKnownAnn;
			else
				Ret += "\t";
		if (Bits.length > InspectColumns.IsNovel)
			Ret += "\t" + IsNovel;
		// SpecProb is appended only when known. A value still at -1 leaves the row one column
		// short.
		if ((Bits.length > InspectColumns.SpecProb) && (SpecProb != -1))
			Ret += "\t" + SpecProb;

		return Ret;
	}

	/**
	 * Scan number fills both the first- and last-scan columns. Score and PeptideType are copied raw
	 * from the Jack line, and FDR is appended as an eleventh field.
	 */
	public String		toJackFormatString()
	{
		String ret = "";
		// Score and PeptideType exist only in the original line, so OriginalLine must hold at
		// least 9 fields for index 8 to be read.
		String[] Bits = OriginalLine.split("\t");

		//Elements from annotation file
		ret += SpectrumFile+"\t";
		ret += ScanNumber+"\t";
		ret += ScanNumber+"\t";
		ret += Bits[JackFormatColumns.Score]+"\t";

		// The full flanked annotation is written, so reparsing this line strips it again to the
		// same Annotation.
		ret += AnnotationWithFlanking + "\t" + Charge + "\t" + SourceProgram + "\t" + SpecProb + "\t" + Bits[JackFormatColumns.PeptideType] + "\t" + ProteinName + "\t";
		ret += FDR;

		return ret;
	}

	/**
	 * Non-Jack rows are written with every column through IsNovel whether or not the original line
	 * had them: 33 fields, or 34 with SpecProb, matching SplicedHeaderLineNoSpecProb or
	 * SplicedHeaderLine.
	 */
	@Override
	public String toString()
	{
		// Needs OriginalLine, and throws NullPointerException on an instance from the no-arg
		// constructor. Lines of 10 or 11 fields are written back as Jack format.
		String[] Bits = OriginalLine.split("\t");

		//If it's jack format, print it that way
		if ((Bits.length == JackFormatColumns.MinElements) || (Bits.length == JackFormatColumns.MinElements + 1))
			return toJackFormatString();

		//Elements from annotation file
		String Ret = "";
		Ret += SpectrumFile+"\t";
		Ret += ScanNumber+"\t";
		Ret += AnnotationWithFlanking+"\t";
		Ret += ProteinName+"\t";

		Ret += Charge + "\t" +
		MQScore + "\t" +
		Length + "\t" +
		Bits[InspectColumns.TotalPRMScore] + "\t" +
		Bits[InspectColumns.MedianPRMScore] + "\t";

		Ret += Bits[InspectColumns.FractionY] + "\t" +
		Bits[InspectColumns.FractionB] + "\t" +
		Bits[InspectColumns.Intensity] + "\t" +
		NTT + "\t";

		Ret += FDR + "\t" +
		FScore + "\t" +
		DeltaScoreAny + "\t" +
		DeltaScore + "\t" +
		ProteinID + "\t" +
		TrieDBPos + "\t";

		Ret += SpecFileOffset;
		// Unlike toStringMinimal, this checks only ParentMZ, so a parsed ParentMZ of 0 also hides
		// a nonzero MZError behind the blank placeholders.
		if (ParentMZ != 0)
			Ret += "\t"+ParentMZ+"\t"+MZError;
		else
			Ret += "\t \t ";

		Ret += "\t" + Chromosome;
		Ret += "\t" + Strand;
		Ret += "\t" + GenomicPos;
		Ret += "\t" + SplicedSequence;
		Ret += "\t" + Splices;
		Ret += "\t" + SearchDB;
		Ret += "\t" + OriginalFileName;
		if (LocalFDR != -1)
			Ret += "\t" + LocalFDR;
		else
			Ret += "\t";
		if (!Double.isNaN(DeltaKnown))
			Ret += "\t" + DeltaKnown;
		else
			Ret += "\t";
		if (DeltaKnownAnn != null)
			Ret += "\t" + DeltaKnownAnn;
		else
			Ret += "\t";

		Ret += "\t" + IsNovel;

		// A SpecProb still at -1 is omitted, giving the 33-column form.
		if (SpecProb != -1)
			Ret += "\t" + SpecProb;

		return Ret;
	}

	/**
	 * Builds a set of spectra that have any row in the given files, as keys "base name@scan"
	 * mapped to Boolean true. Keys use Utils.GetBaseName, whereas LoadInspectResultsFileToHash
	 * uses Utils.GetBaseNameNoExtension. Any I/O error exits the process.
	 */
	public static Hashtable LoadInspectAnnotationsIntoSpecHash(String[] files)
	{
		Hashtable ret = new Hashtable();

		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		for (int i=0; i<files.length; i++)
		{
			try
			{
				buf = new BufferedReader(new FileReader(files[i]));
				Line = buf.readLine();
			}
			catch (IOException E){E.printStackTrace();System.exit(-1);}

			while (Line != null)
			{
				Line = Line.trim();
				if ((Line.length() == 0) || (Line.charAt(0) == '#'))
				{
					try{Line = buf.readLine();}
					catch (IOException E){E.printStackTrace();System.exit(-1);}
					continue;
				}

				Bits = Line.split("\t");

				String fileName = Utils.GetBaseName(Bits[InspectColumns.SpectrumFile]);
				if (fileName.indexOf(RESERVED_CHAR) >= 0) {
					System.err.println("ERROR: Cannot hash file name '" + fileName + "' containing reserved char '" + RESERVED_CHAR + "'!");
					System.exit( -1); }

				String scanNum = Bits[InspectColumns.ScanNumber];
				String hashKey = fileName + RESERVED_CHAR + scanNum;
				// Duplicate spectra just overwrite the same true entry.
				ret.put(hashKey, new Boolean(true));
				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
			}
			try{buf.close();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		return ret;
	}

	//Loads from a single file or from every file in a directory
	public static Hashtable LoadInspectAnnotationsIntoSpec2PeptideHash(String Dir)
	{
		// A directory is expanded with Utils.ListDir; any other path is treated as one file.
		String[] files = null;
		if (Utils.IsDir(Dir))
			files = Utils.ListDir(Dir);
		else
		{
			files = new String[1];
			files[0] = Dir;
		}

		return LoadInspectAnnotationsIntoSpec2PeptideHash(files);
	}

	/**
	 * Maps "base name@scan" to the raw annotation column of the first row seen for that spectrum,
	 * in file order and then line order. Later rows for the same spectrum are ignored.
	 */
	public static Hashtable LoadInspectAnnotationsIntoSpec2PeptideHash(String[] files)
	{
		Hashtable ret = new Hashtable();

		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		for (int i=0; i<files.length; i++)
		{
			try
			{
				buf = new BufferedReader(new FileReader(files[i]));
				Line = buf.readLine();
			}
			catch (IOException E){E.printStackTrace();System.exit(-1);}

			while (Line != null)
			{
				Line = Line.trim();
				if ((Line.length() == 0) || (Line.charAt(0) == '#'))
				{
					try{Line = buf.readLine();}
					catch (IOException E){E.printStackTrace();System.exit(-1);}
					continue;
				}

				Bits = Line.split("\t");

				String fileName = Utils.GetBaseName(Bits[InspectColumns.SpectrumFile]);
				if (fileName.indexOf(RESERVED_CHAR) >= 0) {
					System.out.println("ERROR: Cannot hash file with reserved char '" + RESERVED_CHAR + "'!");
					System.exit( -1); }

				String scanNum = Bits[InspectColumns.ScanNumber];
				String hashKey = fileName + RESERVED_CHAR + scanNum;

				// First row wins; this method does no score comparison.
				if (!(ret.containsKey(hashKey)))
					ret.put(hashKey, Bits[InspectColumns.Annotation]);

				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
			}
			try{buf.close();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		return ret;
	}

	/**
	 * Prints a summary and then toString, so OriginalLine must be set.
	 */
	public void	DebugPrint()
	{
		System.out.println("FileName: " + SpectrumFile + " Scan: " + ScanNumber);
		System.out.println("Peptide: " + Annotation);
		System.out.println(toString());
		System.out.println("SpecProb: " + SpecProb);
	}

	/**
	 * Like LoadInspectAnnotationsIntoSpec2PeptideHash, but each value is a String pair holding the
	 * raw annotation and the raw MQScore text of the first row seen for that spectrum.
	 */
	public static Hashtable LoadInspectAnnotationsIntoSpec2PeptideAndScoreHash(String[] files)
	{
		Hashtable ret = new Hashtable();

		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		for (int i=0; i<files.length; i++)
		{
			try
			{
				buf = new BufferedReader(new FileReader(files[i]));
				Line = buf.readLine();
			}
			catch (IOException E){E.printStackTrace();System.exit(-1);}

			while (Line != null)
			{
				Line = Line.trim();
				if ((Line.length() == 0) || (Line.charAt(0) == '#'))
				{
					try{Line = buf.readLine();}
					catch (IOException E){E.printStackTrace();System.exit(-1);}
					continue;
				}

				Bits = Line.split("\t");

				String fileName = Utils.GetBaseName(Bits[InspectColumns.SpectrumFile]);
				String scanNum = Bits[InspectColumns.ScanNumber];
				if (fileName.indexOf(RESERVED_CHAR) >= 0) {
					System.err.println("ERROR: Cannot hash file name '" + fileName + "' containing reserved char '" + RESERVED_CHAR + "'!");
					System.exit( -1); }
				String hashKey = fileName + RESERVED_CHAR + scanNum;
				String[] val = new String[2];
				val[0] = Bits[InspectColumns.Annotation];
				val[1] = Bits[InspectColumns.MQScore];
				// The first row per spectrum wins regardless of its MQScore.
				if (!(ret.containsKey(hashKey)))
					ret.put(hashKey, val);
				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
			}
			try{buf.close();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		return ret;
	}

	/**
	 * Maps each spectrum file base name to an int array of its annotated scan numbers, built in
	 * ascending order through Utils.InsertInAscendingOrder. A non-integer scan column throws
	 * NumberFormatException, and an I/O error exits the process.
	 */
	public static Hashtable GetAllAnnotatedScanNums(String fileName)
	{
		Hashtable map = new Hashtable();
		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		try
		{
			buf = new BufferedReader(new FileReader(fileName));
			Line = buf.readLine();
		}
		catch (IOException E){E.printStackTrace();System.exit(-1);}

		while (Line != null)
		{
			Line = Line.trim();
			if ((Line.length() == 0) || (Line.charAt(0) == '#'))
			{
				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
				continue;
			}
			Bits = Line.split("\t");
			String specFile = Utils.GetBaseName(Bits[InspectColumns.SpectrumFile]);
			int scanNum = Integer.parseInt(Bits[InspectColumns.ScanNumber]);

			ArrayList scanNums = null;
			if (map.containsKey(specFile))
				scanNums = (ArrayList)map.get(specFile);
			else
				scanNums = new ArrayList();

			Utils.InsertInAscendingOrder(scanNums, scanNum);
			map.put(specFile, scanNums);

			try{Line = buf.readLine();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		try{buf.close();}
		catch (IOException E){E.printStackTrace();System.exit(-1);}

		// Second pass: each ArrayList value is replaced under its existing key by an int array, so
		// callers receive only int arrays.
		Enumeration E = map.keys();
		while (E.hasMoreElements())
		{
			String f = (String)E.nextElement();
			ArrayList scans = (ArrayList)map.get(f);
			int[] scanList = Utils.ConvertArraylistToIntArray(scans);
			map.put(f, scanList);
		}

		return map;
	}

	/**
	 * Same as GetAllAnnotatedScanNums, but only rows whose peptide, after Utils.GetUnModded,
	 * appears in peptideList are counted. A file with no matching rows gets no entry.
	 */
	public static Hashtable GetAllAnnotatedScanNumsWithPeptides(String fileName, ArrayList peptideList)
	{
		Hashtable map = new Hashtable();
		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		try
		{
			buf = new BufferedReader(new FileReader(fileName));
			Line = buf.readLine();
		}
		catch (IOException E){E.printStackTrace();System.exit(-1);}

		while (Line != null)
		{
			Line = Line.trim();
			if ((Line.length() == 0) || (Line.charAt(0) == '#'))
			{
				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
				continue;
			}
			Bits = Line.split("\t");
			String specFile = Utils.GetBaseName(Bits[InspectColumns.SpectrumFile]);
			int scanNum = Integer.parseInt(Bits[InspectColumns.ScanNumber]);
			String peptide = Utils.GetUnModded(Bits[InspectColumns.Annotation]);

			// peptideList.contains compares by equals, so the list must hold strings in the same
			// form Utils.GetUnModded produces.
			if (!(peptideList.contains(peptide)))
			{
				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}				
				continue;
			}
			ArrayList scanNums = null;
			if (map.containsKey(specFile))
				scanNums = (ArrayList)map.get(specFile);
			else
				scanNums = new ArrayList();

			Utils.InsertInAscendingOrder(scanNums, scanNum);
			map.put(specFile, scanNums);

			try{Line = buf.readLine();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		try{buf.close();}
		catch (IOException E){E.printStackTrace();System.exit(-1);}

		Enumeration E = map.keys();
		while (E.hasMoreElements())
		{
			String f = (String)E.nextElement();
			ArrayList scans = (ArrayList)map.get(f);
			int[] scanList = Utils.ConvertArraylistToIntArray(scans);
			map.put(f, scanList);
		}

		return map;
	}

	/**
	 * Maps each peptide, with flanking stripped when it contains a '.', to the distinct spectrum
	 * file base names in which it appears, in first-seen order.
	 */
	public static Hashtable LoadInspectResultsPep2FileNameHash(String[] files)
	{
		Hashtable ret = new Hashtable();

		BufferedReader	buf = null;
		String Line = null;
		String[] Bits;

		for (int i=0; i<files.length; i++)
		{
			try
			{
				buf = new BufferedReader(new FileReader(files[i]));
				Line = buf.readLine();
			}
			catch (IOException E){E.printStackTrace();System.exit(-1);}

			while (Line != null)
			{
				Line = Line.trim();
				if ((Line.length() == 0) || (Line.charAt(0) == '#'))
				{
					try{Line = buf.readLine();}
					catch (IOException E){E.printStackTrace();System.exit(-1);}
					continue;
				}


				Bits = Line.split("\t");

				String fileName = Utils.GetBaseName(Bits[InspectColumns.SpectrumFile]);
				String peptide = Bits[InspectColumns.Annotation];
				// For example "K.PEPTIDE.R" becomes "PEPTIDE", and a plain "PEPTIDE" is kept
				// as-is.
				if (peptide.indexOf('.') >= 0)
					peptide = peptide.substring(2, peptide.length()-2);
				String hashKey = peptide;
				String val = fileName;
				ArrayList fileNames = null;
				if (!(ret.containsKey(hashKey)))
					fileNames = new ArrayList();
				else
					fileNames = (ArrayList)ret.get(hashKey);
				// A peptide seen several times in the same spectrum file adds that file only once.
				if (!(fileNames.contains(val)))
				{
					fileNames.add(val);
				}
				ret.put(hashKey, fileNames);

				try{Line = buf.readLine();}
				catch (IOException E){E.printStackTrace();System.exit(-1);}
			}
			try{buf.close();}
			catch (IOException E){E.printStackTrace();System.exit(-1);}
		}
		return ret;
	}

	/**
	 * Loads an MSGFDB result file through the IsMSGFDB constructor and keeps valid rows with FDR
	 * at or below FDRcutoff. Returns null if the file cannot be opened or a read fails.
	 */
	public static InspectAnnotation[]	LoadMSGFDBResultsFile(String fileName, double FDRcutoff)
	{
		BufferedReader	Reader = null;

		String Line;
		try
		{
			Reader = new BufferedReader(new FileReader(fileName));
			Line = Reader.readLine();
		}
		catch (Exception E)
		{
			System.err.println(E.getMessage());
			return null;
		}

		boolean LocalDebug = false;
		if (LocalDebug)
			System.out.println("Loading MSGFDB results from " + fileName);

		ArrayList Annotations = new ArrayList();
		while (Line != null)
		{
			//Filter out header lines
			if ((Line.length() > 0) && (Line.charAt(0) != '#'))
			{
				if (LocalDebug)
				{
					System.out.println("Adding annotation:");
					System.out.println(Line);
				}

				InspectAnnotation NewAnnotation = new InspectAnnotation(Line, true);

				// Example: with FDRcutoff 0.01, a 13-field row whose FDR fell back to 1 is
				// dropped; a cutoff of 1 or more keeps it.
				if (NewAnnotation.Length > 0 && NewAnnotation.FDR <= FDRcutoff) {
					NewAnnotation.OriginalFileName = fileName;
					Annotations.add(NewAnnotation);

					if (LocalDebug)
						System.out.println("Added the new annotation!!");
				} else {
					if (LocalDebug)
						System.out.println("Did not add the new annotation!!");
				}

				if (LocalDebug)
					Utils.WaitForEnter();
			}

			try
			{
				Line = Reader.readLine();
			}
			catch (Exception E)
			{
				System.err.println(E.getMessage());
				return null;
			}
		}
		try{Reader.close();}
		catch (IOException E){System.err.println(E.getMessage());}

		InspectAnnotation[] Ret = new InspectAnnotation[Annotations.size()];
		for (int i=0; i<Annotations.size(); i++)
			Ret[i] = (InspectAnnotation)Annotations.get(i);

		return Ret;
	}
}
