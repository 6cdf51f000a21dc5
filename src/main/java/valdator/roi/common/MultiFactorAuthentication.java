package valdator.roi.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.DefaultCodeVerifier;
import dev.samstevens.totp.code.HashingAlgorithm;
import dev.samstevens.totp.qr.QrData;
import dev.samstevens.totp.secret.DefaultSecretGenerator;
import dev.samstevens.totp.time.SystemTimeProvider;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Klasse für Benutzerauthentifizierung mit MFA (Multi-Factor Authentication)
 *
 */
public class MultiFactorAuthentication {
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/mfa/";
  private static final String METADB_REQUIRED = METADB_BASE + "Required";
  private static final String METADB_EXCEPTIONS = METADB_BASE + "Exceptions";
  private static final String METADB_SECRETS = METADB_BASE + "secrets/";

  private static final int TIME_PERIOD = 30;
  /**
   * Codes from up to two 30-second periods before or after the current one are accepted, a window
   * of five codes.
   */
  private static final int ALLOWED_DISCREPANCY = 2;
  private static final HashingAlgorithm HASHING_ALGORITHM = HashingAlgorithm.SHA1;
  private static final int DIGITS = 6;

  private static final Map<String, String> temporarySecrets = new ConcurrentHashMap<>();

  /**
   * Ausnahme mit der URL für die Einrichtung eines QR-Code Tokens.
   */
  public static class Setup extends Exception {
    private final String url;

    public Setup(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }
  }

  /**
   * Überprüfung eines Codes am Ende des Passworts; wenn gültig,
   * wird er aus dem Passwort entfernt.
   *
   * @param cred Anmeldeinformationen (Ausgabe)
   * @param secret Geheimnis, um dagegen zu prüfen
   * @return true, wenn gültig, sonst false
   */
  private static boolean check(CredentialObject cred, String secret) {
    var password = cred.getPassWord();
    if (password == null) {
      return false;
    }

    // The OTP is the last six characters of the password, e.g. "secret123456" gives code "123456"
    // and password "secret".
    var otpStart = password.length() - DIGITS;
    if (otpStart < 0) {
      return false;
    }

    var code = password.substring(otpStart);
    var verifier = new DefaultCodeVerifier(
        new DefaultCodeGenerator(HASHING_ALGORITHM, DIGITS),
        new SystemTimeProvider());
    verifier.setTimePeriod(TIME_PERIOD);
    verifier.setAllowedTimePeriodDiscrepancy(ALLOWED_DISCREPANCY);

    if (verifier.isValidCode(secret, code)) {
      cred.setPassWord(password.substring(0, otpStart)); // strip it
      return true;
    }

    return false;
  }

  /**
   * Neues Geheimnis und QR-Code URL erzeugen
   *
   * @return QR-Token-URL
   */
  private static String url(CredentialObject cred) {
    var secret = new DefaultSecretGenerator().generate();
    // Pending secrets are keyed by lower-case user name, matching the lookups in check.
    temporarySecrets.put(cred.getUserName().toLowerCase(Locale.ROOT), secret);

    return new QrData.Builder()
        .label(cred.getUserName())
        .secret(secret)
        .issuer("valdator core")
        .algorithm(HASHING_ALGORITHM)
        .digits(DIGITS)
        .period(TIME_PERIOD)
        .build()
        .getUri();
  }

  /**
   * Prüfen, ob Benutzerauthentifizierung als MFA definiert ist.
   *
   * @return true, wenn bestätigt
   */
  public static boolean isRequiredFor(String module) {
    // Module names are compared without regard to case; a missing property means MFA is required
    // for no module.
    String[] required = SessionControllerAdmin.getService(MultiFactorAuthentication.class).getMetaDbInstance().getSimplePropertyValue(METADB_REQUIRED);
    return required != null && Arrays.stream(required).anyMatch(module::equalsIgnoreCase);
  }

  /**
   * Überprüfung der Anmeldedaten des Benutzers.
   *
   * @param cred Anmeldedaten
   * @return URL, um den QR Token im Fall einer Einrichtung zu erstellen, ansonsten null
   * @throws Exception bei fehlgeschlagener Prüfung
   */
  public static String check(CredentialObject cred) throws Exception {
    var username = cred.getUserName();
    var password = cred.getPassWord();
    // Empty credentials pass through without an OTP check.
    if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
      // keine Angaben, empty login
      return null;
    }

    if (!isRequiredFor(cred.getModulInfo())) {
      // nicht gefordert, kein Token benötigt
      return null;
    }

    username = username.toLowerCase(Locale.ROOT);

    var sc = SessionControllerAdmin.getService(MultiFactorAuthentication.class);
    var mdb = sc.getMetaDbInstance();

    var exceptions = mdb.getSimplePropertyValue(METADB_EXCEPTIONS);
    if (exceptions != null && Arrays.stream(exceptions).anyMatch(username::equalsIgnoreCase)) {
      // Benutzer ist ok, kein Token benötigt
      return null;
    }

    var secret = mdb.getString(METADB_SECRETS + username);
    // No stored secret yet: the user is in setup. Without a pending secret, or with a wrong code,
    // a new secret and QR URL are returned, replacing any earlier pending secret.
    if (secret == null) {
      secret = temporarySecrets.get(username);
      if (secret == null || !check(cred,secret)) {
        return url(cred);
      }

      // Geheimnis verschlüsselt speichern
      try (var mdu = new MetaDbUtil(sc, METADB_SECRETS)) {
        mdu.setString(username, secret);
        mdu.encrypt(username);
        mdu.commit();
      }

      temporarySecrets.remove(username);
    } else {
      // Stored secrets are encrypted and must be decrypted with the "metadb" key before
      // verification.
      var key = new CryptKeyController().decrypt(secret, "metadb", sc);
      if (!check(cred, key)) {
        throw ExceptionUtils.get(
            "Multi-factor authentication failed",
            "valdator.roi.remote.exception.InvalidPassword",
            31);
      }
    }

    return null;
  }
}
