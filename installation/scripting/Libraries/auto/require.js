// Auto library (/valdator/roi/Scripting/Libraries/auto), run by EngineFactory in every new script engine:
// require(path) for scripts, built on the engine's builtins resolve and exec. It runs a script once per
// engine, with module, exports and a require of its own, and answers its module.exports. Paths as
// EngineContext.resolve takes them: "./x" and "../x" beside the requiring script, "/x" absolute, anything
// else below /valdator/roi/Scripting/Libraries ("common/objects").
var require = (function (builtin) {
	var modules = {};
	function requireFrom(parentId) {
		return function (path) {
			var id = String(builtin.resolve(path, parentId));
			if (!modules[id]) {
				var module = modules[id] = { id: id, exports: {} };
				builtin.exec(id, { module: module, exports: module.exports, require: requireFrom(id) });
			}
			return modules[id].exports;
		};
	}
	return requireFrom('main');
})(__ac_builtin);
