/*
 * Picks a virtual folder description for a string by scanning an ordered rule array and returning
 * the item of the first rule that matches, or null when none does. A rule whose type and value are
 * both null is a catch-all that matches anything and ends the scan. A "regex" rule matches when
 * its pattern is found anywhere in the value, ignoring case. A "comparison" rule needs
 * whole-string equality, ignoring case. Rules with any other type string are passed over.
 */
package valdator.roi.ejb.virtual;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VirtualRuleProcessor {
    
    private VirtualRuleProcessor() {
    }
    
    public static VirtualFolderDescription processRules( final VirtualRuleDescription[] rule, final String value ) {
        VirtualFolderDescription virtualFolderDescription = null;
        for ( int i = 0; i < rule.length; i++ ) {
            final VirtualRuleDescription actRuleDescription = rule[i];
            if ( actRuleDescription.getType() == null && actRuleDescription.getValue() == null ) {
                virtualFolderDescription = actRuleDescription.getItem();
                // Setting i to rule.length ends the loop, so earlier rules take precedence; e.g.
                // rules [regex "inv", catch-all] with value "Invoice-7" return the regex rule's
                // item, because find accepts a substring match.
                i = rule.length;
            } else {
                switch ( actRuleDescription.getType().toLowerCase() ) {
                    case "regex":
                        final Pattern compiledPattern = Pattern.compile( actRuleDescription.getValue(), Pattern.CASE_INSENSITIVE );
                        final Matcher matcher = compiledPattern.matcher( value );
                        final boolean found = matcher.find();
                        if ( found ) {
                            virtualFolderDescription = actRuleDescription.getItem();
                            i = rule.length;
                        }
                        break;
                    case "comparison":
                        final String ssValue = value.toLowerCase();
                        final String ssRuleValue = actRuleDescription.getValue().toLowerCase();
                        if ( ssRuleValue.equals( ssValue ) ) {
                            virtualFolderDescription = actRuleDescription.getItem();
                            i = rule.length;
                        }
                        break;
                }
            }
        }
        return virtualFolderDescription;
    }
}
