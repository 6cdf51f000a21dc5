// Library module common/objects: the module that the default scripts of the JS console, QueryScript and
// ScriptWorker require first ("let objects = require('common/objects');"). It holds no helpers yet.
