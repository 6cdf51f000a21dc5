// Startup script (MetaDb MAIN_MODULE_MANAGEMENT/roi/control/startup/whenReady/SetKeystore):
// sets the keystore for secure connections from roi/control/keystore once the server is ready.
Packages.valdator.roi.ejb.poststart.SetKeystore.setKeyStore(sc);
