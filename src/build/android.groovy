// Runs in generate-sources (gmavenplus-plugin). Maven resolves AARs but puts none on a class path, so:
//  1. unpack every AAR dependency to target/aar/<groupId>_<artifactId>/
//  2. point that (already resolved) artifact at its classes.jar and mark it "added to class path", so
//     kotlinc, javac and surefire see it (compile and test class path by the artifact's own scope)
//  3. aapt (v1, Debian): R.java for the app package and every library package, plus the resources apk;
//     BuildConfig.java beside them
//  4. write com/android/tools/test_config.properties so Robolectric loads that apk (binary resources)
//  5. link src/main/java and stubs/ (less the pom's build.excluded list) into target/src-build, the one
//     source root both compilers read
// aapt2-only resource syntax (in the AARs and in a copy of the app's res/) is rewritten for aapt v1.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def rDir = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def appPackage = project.properties['app.package']

def unzip = { File zip, File dest, Closure<Boolean> wanted ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory || !wanted(e.name)) return
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
}

// aapt v1 cannot read a few things aapt2 accepts: rewrite them (same meaning)
def aapt1Compat = { File root ->
    root.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.text
        def u = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')                // <id> tag
                 .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>') // re-typed android: attr
        if (f.parentFile.name.startsWith('layout')) u = u.replaceAll(/"@id\//, '"@+id/')              // forward @id refs
        if (u != t) f.text = u
    }
}
def srcRes = new File(base, 'src/main/res')
def appRes = new File(target, 'res-app')
appRes.deleteDir()
srcRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def out = new File(appRes, srcRes.toPath().relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
aapt1Compat(appRes)

def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true

def packages = new LinkedHashSet<String>()
def resDirs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->   // resolution order: dependents first
    def dir = new File(aarDir, "${a.groupId}_${a.artifactId}")
    dir.deleteDir()
    unzip(a.file, dir) { n -> n == 'classes.jar' || n == 'AndroidManifest.xml' || n.startsWith('res/') }
    aapt1Compat(dir)
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = onClassPath
    def m = new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/
    if (m.find()) packages << m.group(1)
    if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
}

rDir.deleteDir()
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "$base/src/main/AndroidManifest.xml",
           '-I', project.properties['android.framework.res'],
           '-S', appRes.path] +
        resDirs.collectMany { ['-S', it.path] } +
        ['--extra-packages', (packages + project.properties['app.extraPackages'].tokenize(',')).join(':'), '-J', rDir.path, '-F', apk.path]
log.info("aapt: ${resDirs.size()} library res dirs, R classes for $appPackage and ${packages.size()} library packages")
def proc = cmd.collect { it.toString() }.execute()
proc.waitForProcessOutput(System.out, System.err)
if (proc.exitValue() != 0) throw new IllegalStateException("aapt failed: ${cmd.join(' ')}")
// what Gradle would generate as BuildConfig (only the usual fields)
def bc = new File(rDir, appPackage.replace('.', '/') + '/BuildConfig.java')
bc.text = """package $appPackage;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$appPackage";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${project.properties['app.versionCode'] ?: 1};
  public static final String VERSION_NAME = "${project.properties['app.versionName'] ?: project.version}";
}
"""
def excluded = project.properties['build.excluded'].split(/\s+/).findAll { it }
def srcBuild = new File(target, 'src-build')
srcBuild.deleteDir()
[new File(base, 'src/main/java'), new File(base, 'stubs')].findAll { it.isDirectory() }.each { root ->
    root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = root.toPath().relativize(f.toPath()).toString()
        if (excluded.any { it.endsWith('/') ? rel.startsWith(it) : rel == it }) return
        def out = new File(srcBuild, rel)
        out.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(out.toPath(), f.toPath())
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(srcBuild.path)
project.addCompileSourceRoot(rDir.path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_merged_assets=$base/src/main/assets
android_custom_package=$appPackage
"""
