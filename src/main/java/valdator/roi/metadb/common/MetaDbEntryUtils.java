/*
 * Fills placeholder tokens in strings with values from the session's login user and credential,
 * and turns metaDb values into text according to a numeric data-type code. The keyword methods
 * read the session controller given at construction for each replacement. Both keyword methods
 * pass null through unchanged. getValueToString casts the value to the Java type that matches its
 * code.
 */
package valdator.roi.metadb.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class MetaDbEntryUtils {

    private SessionController sessionController = null;

    public MetaDbEntryUtils(SessionController sessionController) {
        super();
        this.sessionController = sessionController;
    }

    // -----------------------------------------------------------------------------------------------
    public String[] replaceBasicKeywords(String[] sArray) {
        if (sArray != null) {
            int len = sArray.length;
            for (int i = 0; i < len; ++i) {
                sArray[i] = replaceBasicKeywords(sArray[i]);
            }
        }
        return sArray;
    } // replaceBasicKeywords

    // -----------------------------------------------------------------------------------------------
    public String replaceBasicKeywords(String s) {
        if (s != null) {
            StringUtils su = new StringUtils();
            // Each token has its own try block, so a failed lookup, such as a user with no primary
            // profile, leaves that token in the text while the later tokens are still replaced.
            try {
                // The indexOf check keeps the session lookup from running when the token is
                // absent. Tokens are handled in a fixed order: home folder, user name, then
                // password. Text brought in by an earlier replacement is therefore searched again
                // for the later tokens.
                if (s.indexOf("${NgfsUserHomeFolder}") != -1) {
                    s =
                            su.strReplace(
                                    s,
                                    "${NgfsUserHomeFolder}",
                                    sessionController.getLoginUser()
                                            .getPrimrayUserProfile().getHomeFolder().getAnyFolderPath());
                }
            } catch (Exception e) {}
            try {
                if (s.indexOf("${NgfsUserName}") != -1) {
                    s =
                            su.strReplace(s, "${NgfsUserName}", sessionController
                                    .getCredential().getUserName());
                }
            } catch (Exception e) {}
            try {
                if (s.indexOf("${NgfsUserPassword}") != -1) {
                    s =
                            su.strReplace(s, "${NgfsUserPassword}", sessionController
                                    .getCredential().getPassWord());
                }
            } catch (Exception e) {}
        }
        return s;
    } // replaceBasicKeywords

    // -----------------------------------------------------------------------------------------------
    public String getValueToString(long dataType, Object o) {
        // Only the array branches build their result in this buffer.
        StringBuffer sb = new StringBuffer();
        try {
            if (dataType == 1L) {
                String value = (String) o;
                return (value == null ? "" : value);
            } else if (dataType == 2L) {
                Boolean value = (Boolean) o;
                return "" + value.booleanValue();
            } else if (dataType == 4L) {
                Integer value = (Integer) o;
                return "" + value.intValue();
            } else if (dataType == 8L) {
                Long value = (Long) o;
                return "" + value.longValue();
            } else if (dataType == 16L) {
                Date value = (Date) o;
                // A date is wrapped in double quotes, so a null date gives two quote characters
                // with nothing between them.
                return "\"" + (value == null ? "" : value.toString()) + "\"";
            } else if (dataType == 32L) {
                Double value = (Double) o;
                return "" + value.doubleValue();
            } else if (dataType == 64L) {
                String[] myArray = (String[]) o;
                // The separator is empty before the first element, so the output has no leading
                // space. For example, int[]{1, 2} under code 256 gives "1" "2", with each element
                // in quotes and one space between them. A null or empty array gives "".
                String trenn = "";
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; ++i) {
                        sb.append(trenn);
                        trenn = " ";
                        sb.append("\"" + (myArray[i] == null ? "" : myArray[i]) + "\"");
                    }
                }
                return sb.toString();
            } else if (dataType == 128L) {
                boolean[] myArray = (boolean[]) o;
                String trenn = "";
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; ++i) {
                        sb.append(trenn);
                        trenn = " ";
                        sb.append("\"" + myArray[i] + "\"");
                    }
                }
                return sb.toString();
            } else if (dataType == 256L) {
                int[] myArray = (int[]) o;
                String trenn = "";
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; ++i) {
                        sb.append(trenn);
                        trenn = " ";
                        sb.append("\"" + myArray[i] + "\"");
                    }
                }
                return sb.toString();
            } else if (dataType == 512L) {
                long[] myArray = (long[]) o;
                String trenn = "";
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; ++i) {
                        sb.append(trenn);
                        trenn = " ";
                        sb.append("\"" + myArray[i] + "\"");
                    }
                }
                return sb.toString();
            } else if (dataType == 1024L) {
                Date[] myArray = (Date[]) o;
                String trenn = "";
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; ++i) {
                        sb.append(trenn);
                        trenn = " ";
                        sb.append("\"" + (myArray[i] == null ? "" : "" + myArray[i].toString()) + "\"");
                    }
                }
                return sb.toString();
            } else if (dataType == 2048L) {
                double[] myArray = (double[]) o;
                String trenn = "";
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; ++i) {
                        sb.append(trenn);
                        trenn = " ";
                        sb.append("\"" + myArray[i] + "\"");
                    }
                }
                return sb.toString();
            } else if (dataType == 4096L) {
                return (String) o;
            } else if (dataType == 8192L) {
                String value = (String) o;
                return (value == null ? "" : value);
            } else {
                // Datenformate tbd
            }
        } catch (Exception e) {
            // Any cast or unboxing failure ends here, and control falls through to the final
            // return.
            StringUtils su = new StringUtils();
            sb.append(su.exceptionToString(e));
        }
        // Reached for an unrecognised code or after an exception.
        return null;
    } // getValueToString

}
