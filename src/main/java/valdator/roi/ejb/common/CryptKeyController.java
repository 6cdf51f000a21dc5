/*
 * Wraps the CryptKey remote bean so that each key or crypt operation runs inside its own
 * RoiTransactionHandler transaction. Each public operation begins a transaction, forwards its
 * arguments unchanged to the lazily created CryptKeyRemote and ends the transaction. If begin, the
 * remote call or end throws, the finally block aborts and the original exception propagates.
 * Errors raised by abort itself are swallowed so they cannot replace that exception. The remote
 * reference is created once per controller under a lock and reused by every operation. tryDecrypt
 * is the one method that hides failures.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.interfaces.home.CryptKeyHome;
import valdator.roi.ejb.interfaces.remote.CryptKeyRemote;

import java.util.ArrayList;

public class CryptKeyController {

    /**
     * Cached remote reference, null until getCryptKeyRemote first succeeds.
     */
    private CryptKeyRemote cryptKeyRemote = null;
    /**
     * Serves only as the lock object for getCryptKeyRemote; the list's contents are never touched.
     */
    private ArrayList syncVar = new ArrayList();

    /**
     * Konstruktor<br/>
     */
    public CryptKeyController() {
    }


    /**
     * Looks up the "ejb/CryptKey" home through EJBHomeHolder and calls create() only while the
     * cache is empty, so later calls get the same remote. On failure the trace goes to stderr and
     * ExceptionUtils.handleException gets the exception. If that returns without throwing, the
     * method returns null and the cache stays empty, so the next call tries the lookup again.
     */
    public CryptKeyRemote getCryptKeyRemote() throws Exception {
        synchronized (syncVar) {
            try {
                if (cryptKeyRemote == null) {
                    CryptKeyHome home = (CryptKeyHome) valdator.roi.ejb.common.EJBHomeHolder.getHome("ejb/CryptKey");
                    cryptKeyRemote = home.create();
                }
                return cryptKeyRemote;
            } catch (Exception e) {
                e.printStackTrace(System.err);
                ExceptionUtils.handleException(e);
            }
        }
        return null;
    }

    /**
     * Returns whatever the remote gives for ident, inside a transaction that is aborted if
     * anything in the try throws.
     */
    public byte[] getPublicKey(String ident, SessionController sessionController) throws Exception {
        byte[] publicKey = null;

        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            publicKey = getCryptKeyRemote().getPublicKey(ident, sessionController);

            // Clearing rth right after end() marks success, so the finally block aborts only when
            // begin, the remote call or end threw.
            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
        return publicKey;
    }

    /**
     * Entschlüsselt einen Text.<br>
     *
     * @param encryptedStr
     * @return
     * @throws Exception
     */
    public String decrypt(String encryptedStr, String ident, SessionController sessionController) throws Exception {

        // Stays null only if the remote returns null, since any failure leaves through an
        // exception instead.
        String unencrypted = null;
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            unencrypted = getCryptKeyRemote().decrypt(encryptedStr, ident, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
        return unencrypted;
    }

    /**
     * Any exception from decrypt, whether from the transaction, the remote lookup or the
     * decryption, returns the input unchanged. Callers therefore cannot tell a decrypted result
     * from text that was passed back as is.
     */
    public String tryDecrypt(String encryptedStr, String ident, SessionController sessionController) {
        try {
            return decrypt(encryptedStr, ident, sessionController);
        } catch (Exception e) {
            return encryptedStr;
        }
    }

    /**
     * Entschlüsselt einen Text.<br>
     *
     * @param encryptedStr
     * @return
     * @throws Exception
     */
    @Deprecated
    public String unencrypt(String encryptedStr, String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {

        // Unlike decrypt, this also passes the caller object to the remote side.
        String unencrypted = null;
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            unencrypted = getCryptKeyRemote().unencrypt(encryptedStr, ident, caller, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
        return unencrypted;
    }

    /**
     * Verschlüsselt einen Text.
     *
     * @param unencryptedStr
     * @return
     * @throws Exception
     */
    public String encrypt(String unencryptedStr, String ident, SessionController sessionController) throws Exception {

        // Same begin, call, end and abort pattern as decrypt, with the plain text sent to the
        // remote encrypt.
        String encrypted = null;
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            encrypted = getCryptKeyRemote().encrypt(unencryptedStr, ident, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }

        return encrypted;
    }

    /**
     * Erzeugt ein Keypar, ohne ein vorhandenes zu überschreiben.
     *
     * @param ident
     * @param caller
     * @param sessionController
     * @throws Exception
     */
    public void createCryptKeyPair(String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        createCryptKeyPair(ident, caller, false, sessionController);
    }

    /**
     * Erzeugt ein Keypar; mit <code>overwriteKeys=true</code> wird ein
     * vorhandenes Keypar überschrieben.
     *
     * @param ident
     * @param caller
     * @param overwriteKeys
     * @param sessionController
     * @throws Exception
     */
    public void createCryptKeyPair(String ident, CryptKeyAuthInterface caller, boolean overwriteKeys, SessionController sessionController) throws Exception {

        // Passes overwriteKeys to the remote unchanged; this wrapper adds only the transaction
        // around the call.
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            getCryptKeyRemote().createCryptKeyPair(ident, caller, overwriteKeys, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Löscht ein Keypar.
     *
     * @param ident
     * @param caller
     * @param sessionController
     * @throws Exception
     */
    public void deleteCryptKeyPair(String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {

        // A failed remote delete aborts the transaction and rethrows, so nothing is reported as
        // deleted.
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            getCryptKeyRemote().deleteCryptKeyPair(ident, caller, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Registriert eine Klasse für ein Keypair.
     *
     * @param registerIdent
     * @param registerClassName
     * @param ident
     * @param caller
     * @param sessionController
     * @throws Exception
     */
    public void registerClass(String registerIdent, String registerClassName, String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        // All five arguments reach the remote unchanged, and only the transaction handling is
        // added here.
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            getCryptKeyRemote().registerClass(registerIdent, registerClassName, ident, caller, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Deregistriert eine Klasse für ein Keypair.
     *
     * @param registerIdent
     * @param registerClassName
     * @param ident
     * @param caller
     * @param sessionController
     * @throws Exception
     */
    public void unregisterClass(String registerIdent, String registerClassName, String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        // Mirrors registerClass with the same arguments and the same abort-on-failure handling.
        RoiTransactionHandler rth = null;
        try {
            rth = new RoiTransactionHandler();
            rth.begin();

            getCryptKeyRemote().unregisterClass(registerIdent, registerClassName, ident, caller, sessionController);

            rth.end();
            rth = null;
        } finally {
            try {
                if (rth != null)
                    rth.abort();
            } catch (Exception e) {
            }
        }
    }

}
