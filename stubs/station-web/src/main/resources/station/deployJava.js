/* Stand-in for deployJava.js: JRE checks against the JREs the Java plug-in reports (window.javaPluginJREs, a comma list). */
var deployJava = {
  getJREs: function () { return (window.javaPluginJREs || '').split(',').filter(function (v) { return v; }); },
  major: function (v) { var p = String(v).split(/[._+*-]/); return parseInt(p[0] === '1' ? p[1] : p[0], 10); },
  versionCheck: function (min) {
    var jres = deployJava.getJREs(), want = deployJava.major(min);
    for (var i = 0; i < jres.length; i++) { if (deployJava.major(jres[i]) >= want) { return true; } }
    return false;
  }
};
