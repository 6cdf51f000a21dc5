/*
 * Holds a labelled score with a reference score and gives the reference as a formatted percentage
 * of the score.
 */
package valdator.roi.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PerformanceInfo
{

	public String info;
	public double score;
	public double referenceScore;
	public PerformanceInfo()
	{
		
	}
	
	public double getPercentScore()
	{
		// For example, reference 50 and score 200 give 25.0; a score of 0 yields Infinity or NaN.
		double ret = referenceScore / score * 100d;
		return (ret);	
	}	

	public String getPersentScoreFormatted()
	{
		double perc = this.getPercentScore();
		DecimalFormatSymbols symb = new DecimalFormatSymbols();
		// Fixed separators keep the output locale-independent, so 25 formats as "25.00".
		symb.setDecimalSeparator('.');
		symb.setGroupingSeparator(',');
		DecimalFormat df = new DecimalFormat("0.00", symb);
		return(df.format(perc));			
	}
}
