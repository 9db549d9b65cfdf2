// Android build step: unzips each AAR under target/aars, puts its classes.jar on the class paths,
// makes R and target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def jar = new DefaultArtifactHandler('jar')
jar.addedToClasspath = true
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}.${a.artifactId}")
    if (!dir.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
        // aapt v1 reads neither <id name=".."/> nor a format on an android: attr inside declare-styleable
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
                        .replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    a.file = classes
    a.artifactHandler = jar
    if (new File(dir, 'res').exists()) {
        resDirs << new File(dir, 'res')
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
def r = new File(target, 'generated-sources/r')
r.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', "$base/src/main/assets", '-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', r.path, '-F', "$target/resources.ap_", '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
project.addCompileSourceRoot(r.path)
project.addCompileSourceRoot("$base/stubs/main/java")
project.addTestCompileSourceRoot("$base/stubs/server/java")
project.addTestCompileSourceRoot("$base/example")
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=$target/resources.ap_\n" +
        "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_custom_package=com.weldalia.authentication.sdk\n"
