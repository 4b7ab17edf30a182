/*
 * Replaces the app's native library "onebattery" (the native methods of
 * com.elravia.battery.pro.BatteryExec) with a small JNI library for the host.
 *
 * - cpufreq fields: read from <cpu root>/cpu0/cpufreq/, the root taken from the system property
 *   "onebattery.cpu.root" (default /sys/devices/system/cpu).
 * - battery fields: read from the power supplies under the system property
 *   "onebattery.power.root" (default /sys/class/power_supply), picked by their "type" file.
 * - readProcFile: parses a file by android.os.Process's PROC_* format flags.
 * - traffic: /proc/net/dev (all interfaces but lo).
 * - createSubprocess/waitFor/hangupProcessGroup/close: a real child process on a pty.
 * - mode(int) is the licence check of the paid modes: this replacement refuses every one.
 * - setMode/switchMode run the licence check LicenseChecker.verifyLicense(mode) and answer
 *   through LicenseChecker.listener: onProgress(mode) when it passes, onComplete() when it
 *   refuses. No kernel setting is changed; battery_path gives no tweak lines.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define PROC_TERM_MASK 0xff
#define PROC_COMBINE 0x100
#define PROC_PARENS 0x200
#define PROC_QUOTES 0x400
#define PROC_CHAR 0x800
#define PROC_OUT_STRING 0x1000
#define PROC_OUT_LONG 0x2000
#define PROC_OUT_FLOAT 0x4000

/* BatteryManager.BATTERY_STATUS_* and BATTERY_HEALTH_* */
#define STATUS_UNKNOWN 1
#define HEALTH_UNKNOWN 1

/* Reads a whole file into a malloc'd, NUL-terminated buffer; NULL when it can't be read. */
static char *read_all(const char *path, size_t *length)
{
	int fd = open(path, O_RDONLY | O_CLOEXEC);
	size_t size = 0, cap = 4096;
	char *buf;
	ssize_t n;

	if (fd < 0)
		return NULL;
	buf = malloc(cap);
	while (buf != NULL && (n = read(fd, buf + size, cap - size - 1)) > 0) {
		size += n;
		if (cap - size < 2)
			buf = realloc(buf, cap *= 2);
	}
	close(fd);
	if (buf == NULL)
		return NULL;
	buf[size] = 0;
	if (length != NULL)
		*length = size;
	return buf;
}

/* A sysfs value with the trailing blanks and newline cut off; NULL when missing. */
static char *read_value(const char *dir, const char *name)
{
	char path[4096];
	char *s;
	size_t n;

	snprintf(path, sizeof(path), "%s/%s", dir, name);
	s = read_all(path, &n);
	while (s != NULL && n > 0 && (s[n - 1] == '\n' || s[n - 1] == ' ' || s[n - 1] == '\t'))
		s[--n] = 0;
	return s;
}

static int read_int(const char *dir, const char *name, int fallback)
{
	char *s = read_value(dir, name);
	int v = fallback;

	if (s != NULL && *s != 0)
		v = (int) strtol(s, NULL, 10);
	free(s);
	return v;
}

/* Number of CPUs a list such as "0 1 2 3" names. */
static int count_cpus(const char *dir, const char *name)
{
	char *s = read_value(dir, name), *p;
	int count = 0;

	for (p = s; p != NULL && *p; p++)
		if (*p != ' ' && (p == s || p[-1] == ' '))
			count++;
	free(s);
	return count;
}

/* A system property's value, or fallback when it is unset. */
static void property(JNIEnv *env, const char *key, const char *fallback, char *out, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));

	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		value = NULL;
	}
	if (value != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(out, size, "%s", s);
		(*env)->ReleaseStringUTFChars(env, value, s);
	} else {
		snprintf(out, size, "%s", fallback);
	}
}

static void cpufreq_dir(JNIEnv *env, int cpu, char *out, size_t size)
{
	char root[3072];

	property(env, "onebattery.cpu.root", "/sys/devices/system/cpu", root, sizeof(root));
	snprintf(out, size, "%s/cpu%d/cpufreq", root, cpu);
}

static void set_int(JNIEnv *env, jobject obj, const char *field, int value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "I");
	(*env)->SetIntField(env, obj, id, value);
}

static void set_bool(JNIEnv *env, jobject obj, const char *field, int value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Z");
	(*env)->SetBooleanField(env, obj, id, value ? JNI_TRUE : JNI_FALSE);
}

/* Sets a String field (null for a NULL value) and frees the value. */
static void set_string(JNIEnv *env, jobject obj, const char *field, char *value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field,
			"Ljava/lang/String;");
	(*env)->SetObjectField(env, obj, id, value ? (*env)->NewStringUTF(env, value) : NULL);
	free(value);
}

static void cpu_int(JNIEnv *env, jobject thiz, const char *field, const char *file)
{
	char dir[4096];

	cpufreq_dir(env, 0, dir, sizeof(dir));
	set_int(env, thiz, field, read_int(dir, file, 0));
}

static void cpu_string(JNIEnv *env, jobject thiz, const char *field, const char *file)
{
	char dir[4096];

	cpufreq_dir(env, 0, dir, sizeof(dir));
	set_string(env, thiz, field, read_value(dir, file));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_scaling_1cur_1freq(JNIEnv *env, jobject thiz)
{
	cpu_int(env, thiz, "scalingCurFreq", "scaling_cur_freq");
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_scaling_1min_1Freq(JNIEnv *env, jobject thiz)
{
	cpu_int(env, thiz, "scalingMinFreq", "scaling_min_freq");
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_scaling_1max_1freq(JNIEnv *env, jobject thiz)
{
	cpu_int(env, thiz, "scalingMaxFreq", "scaling_max_freq");
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_scaling_1governor(JNIEnv *env, jobject thiz)
{
	cpu_string(env, thiz, "scalingGovernor", "scaling_governor");
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_cpufreq_1update_1all(JNIEnv *env, jobject thiz)
{
	char dir[4096];

	cpufreq_dir(env, 0, dir, sizeof(dir));
	set_int(env, thiz, "affectedCpus", count_cpus(dir, "affected_cpus"));
	set_int(env, thiz, "relatedCpus", count_cpus(dir, "related_cpus"));
	set_int(env, thiz, "cpuinfoMaxFreq", read_int(dir, "cpuinfo_max_freq", 0));
	set_int(env, thiz, "cpuinfoMinFreq", read_int(dir, "cpuinfo_min_freq", 0));
	set_int(env, thiz, "cpuinfoTransitionLatency", read_int(dir, "cpuinfo_transition_latency", 0));
	set_string(env, thiz, "scalingAvailableFrequencies", read_value(dir, "scaling_available_frequencies"));
	set_string(env, thiz, "scalingAvailableGovernors", read_value(dir, "scaling_available_governors"));
	set_int(env, thiz, "scalingCurFreq", read_int(dir, "scaling_cur_freq", 0));
	set_string(env, thiz, "scalingDriver", read_value(dir, "scaling_driver"));
	set_string(env, thiz, "scalingGovernor", read_value(dir, "scaling_governor"));
	set_int(env, thiz, "scalingMaxFreq", read_int(dir, "scaling_max_freq", 0));
	set_int(env, thiz, "scalingMinFreq", read_int(dir, "scaling_min_freq", 0));
	set_int(env, thiz, "scalingSetspeed", read_int(dir, "scaling_setspeed", 0));
}

JNIEXPORT jstring JNICALL Java_com_elravia_battery_pro_BatteryExec_availableGovernors(JNIEnv *env, jclass clazz, jint cpu)
{
	char dir[4096];
	char *s;
	jstring result = NULL;

	cpufreq_dir(env, cpu, dir, sizeof(dir));
	s = read_value(dir, "scaling_available_governors");
	if (s != NULL)
		result = (*env)->NewStringUTF(env, s);
	free(s);
	return result;
}

/* The kernel tweak lines belong to the phone; this host gives none. */
JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_battery_1path(JNIEnv *env, jobject thiz)
{
	set_string(env, thiz, "mBatteryPath", strdup(""));
}

static int status_of(const char *s)
{
	static const char *names[] = { "Charging", "Discharging", "Not charging", "Full" };
	int i;

	for (i = 0; s != NULL && i < 4; i++)
		if (strcmp(s, names[i]) == 0)
			return i + 2;
	return STATUS_UNKNOWN;
}

static int health_of(const char *s)
{
	static const char *names[] = { "Good", "Overheat", "Dead", "Over voltage",
			"Unspecified failure", "Cold" };
	int i;

	for (i = 0; s != NULL && i < 6; i++)
		if (strcmp(s, names[i]) == 0)
			return i + 2;
	return HEALTH_UNKNOWN;
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_battery_1update(JNIEnv *env, jobject thiz)
{
	char root[3072], dir[4096], battery[4096] = "";
	int ac = 0, usb = 0;
	struct dirent *entry;
	DIR *d;
	char *s;

	property(env, "onebattery.power.root", "/sys/class/power_supply", root, sizeof(root));
	d = opendir(root);
	while (d != NULL && (entry = readdir(d)) != NULL) {
		if (entry->d_name[0] == '.')
			continue;
		snprintf(dir, sizeof(dir), "%s/%s", root, entry->d_name);
		s = read_value(dir, "type");
		if (s == NULL) {
		} else if (strcmp(s, "Mains") == 0) {
			ac |= read_int(dir, "online", 0);
		} else if (strncmp(s, "USB", 3) == 0) {
			usb |= read_int(dir, "online", 0);
		} else if (strcmp(s, "Battery") == 0 && battery[0] == 0) {
			snprintf(battery, sizeof(battery), "%s", dir);
		}
		free(s);
	}
	if (d != NULL)
		closedir(d);

	set_bool(env, thiz, "mAcOnline", ac);
	set_bool(env, thiz, "mUsbOnline", usb);
	if (battery[0] == 0) {
		set_bool(env, thiz, "mBatteryPresent", 0);
		set_int(env, thiz, "mBatteryStatus", STATUS_UNKNOWN);
		set_int(env, thiz, "mBatteryHealth", HEALTH_UNKNOWN);
		set_int(env, thiz, "mBatteryLevel", 0);
		set_int(env, thiz, "mBatteryVoltage", 0);
		set_int(env, thiz, "mBatteryTemperature", 0);
		set_string(env, thiz, "mBatteryTechnology", NULL);
		return;
	}
	set_bool(env, thiz, "mBatteryPresent", read_int(battery, "present", 1));
	s = read_value(battery, "status");
	set_int(env, thiz, "mBatteryStatus", status_of(s));
	free(s);
	s = read_value(battery, "health");
	set_int(env, thiz, "mBatteryHealth", health_of(s));
	free(s);
	set_int(env, thiz, "mBatteryLevel", read_int(battery, "capacity", 0));
	/* microvolts in sysfs, millivolts for BatteryManager; temperature in tenths of a degree */
	set_int(env, thiz, "mBatteryVoltage", read_int(battery, "voltage_now", 0) / 1000);
	set_int(env, thiz, "mBatteryTemperature", read_int(battery, "temp", 0));
	set_string(env, thiz, "mBatteryTechnology", read_value(battery, "technology"));
}

JNIEXPORT jboolean JNICALL Java_com_elravia_battery_pro_BatteryExec_readProcFile(JNIEnv *env, jclass clazz,
		jstring fileName, jintArray format, jobjectArray outStrings, jlongArray outNumbers,
		jfloatArray outFloats)
{
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	size_t end_index = 0, i = 0;
	char *buf = read_all(name, &end_index);
	jsize nf = (*env)->GetArrayLength(env, format);
	jsize ns = outStrings ? (*env)->GetArrayLength(env, outStrings) : 0;
	jsize nl = outNumbers ? (*env)->GetArrayLength(env, outNumbers) : 0;
	jsize nr = outFloats ? (*env)->GetArrayLength(env, outFloats) : 0;
	jint *flags;
	jsize f, di = 0;
	jboolean ok = JNI_TRUE;

	(*env)->ReleaseStringUTFChars(env, fileName, name);
	if (buf == NULL)
		return JNI_FALSE;
	flags = (*env)->GetIntArrayElements(env, format, NULL);
	for (f = 0; f < nf; f++) {
		int mode = flags[f];
		char term = (char) (mode & PROC_TERM_MASK);
		size_t start, end;
		int closed = 0;

		if ((mode & PROC_PARENS) && i < end_index && buf[i] == '(')
			i++;
		else if ((mode & PROC_QUOTES) && i < end_index && buf[i] == '"')
			i++;
		if (i >= end_index) {
			ok = JNI_FALSE;
			break;
		}
		start = end = i;
		if (mode & (PROC_PARENS | PROC_QUOTES)) {
			char close_char = (mode & PROC_PARENS) ? ')' : '"';
			while (i < end_index && buf[i] != close_char)
				i++;
			end = i++;
			closed = 1;
		}
		while (i < end_index && buf[i] != term)
			i++;
		if (!closed)
			end = i;
		if (i < end_index) {
			i++;
			if (mode & PROC_COMBINE)
				while (i < end_index && buf[i] == term)
					i++;
		}
		if (mode & (PROC_OUT_STRING | PROC_OUT_LONG | PROC_OUT_FLOAT)) {
			char saved = buf[end];

			buf[end] = 0;
			if ((mode & PROC_OUT_STRING) && di < ns)
				(*env)->SetObjectArrayElement(env, outStrings, di,
						(*env)->NewStringUTF(env, buf + start));
			if ((mode & PROC_OUT_LONG) && di < nl) {
				jlong v = (mode & PROC_CHAR) ? buf[start] : strtoll(buf + start, NULL, 10);
				(*env)->SetLongArrayRegion(env, outNumbers, di, 1, &v);
			}
			if ((mode & PROC_OUT_FLOAT) && di < nr) {
				jfloat v = strtof(buf + start, NULL);
				(*env)->SetFloatArrayRegion(env, outFloats, di, 1, &v);
			}
			buf[end] = saved;
			di++;
		}
	}
	(*env)->ReleaseIntArrayElements(env, format, flags, JNI_ABORT);
	free(buf);
	return ok;
}

/* Sum of one /proc/net/dev column (0 = received bytes, 8 = sent bytes) over all but lo. */
static jlong net_dev_total(int column)
{
	char *buf = read_all("/proc/net/dev", NULL), *line, *save = NULL;
	jlong total = 0;

	if (buf == NULL)
		return -1;
	for (line = strtok_r(buf, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
		char *colon = strchr(line, ':'), *p, *name = line;
		int c;

		if (colon == NULL)
			continue;
		*colon = 0;
		while (*name == ' ')
			name++;
		if (strcmp(name, "lo") == 0)
			continue;
		p = colon + 1;
		for (c = 0; c < column; c++)
			strtoll(p, &p, 10);
		total += strtoll(p, NULL, 10);
	}
	free(buf);
	return total;
}

JNIEXPORT jlong JNICALL Java_com_elravia_battery_pro_BatteryExec_getTotalRxBytes(JNIEnv *env, jclass clazz)
{
	return net_dev_total(0);
}

JNIEXPORT jlong JNICALL Java_com_elravia_battery_pro_BatteryExec_getTotalTxBytes(JNIEnv *env, jclass clazz)
{
	return net_dev_total(8);
}

/* Licence check of the paid modes: refused. */
JNIEXPORT jboolean JNICALL Java_com_elravia_battery_pro_BatteryExec_mode(JNIEnv *env, jclass clazz, jint flag)
{
	return JNI_FALSE;
}

/* Checks the licence of a paid mode and tells LicenseChecker.listener (if any) the verdict. */
static void check_mode(JNIEnv *env, jint mode)
{
	jclass checker = (*env)->FindClass(env, "com/elravia/battery/control/LicenseChecker");
	jmethodID verify;
	jfieldID field;
	jobject listener;
	jboolean passed;

	if (checker == NULL)
		return;
	verify = (*env)->GetStaticMethodID(env, checker, "verifyLicense", "(I)Z");
	passed = (*env)->CallStaticBooleanMethod(env, checker, verify, mode);
	if ((*env)->ExceptionCheck(env))
		return;
	field = (*env)->GetStaticFieldID(env, checker, "listener",
			"Lcom/elravia/battery/control/StatusListener;");
	listener = (*env)->GetStaticObjectField(env, checker, field);
	if (listener == NULL)
		return;
	if (passed)
		(*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env,
				(*env)->GetObjectClass(env, listener), "onProgress", "(I)V"), mode);
	else
		(*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env,
				(*env)->GetObjectClass(env, listener), "onComplete", "()V"));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_setMode(JNIEnv *env, jclass clazz, jint mode)
{
	check_mode(env, mode);
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_switchMode(JNIEnv *env, jclass clazz, jint mode)
{
	check_mode(env, mode);
}

static void throw_io(JNIEnv *env, const char *what)
{
	char message[256];

	snprintf(message, sizeof(message), "%s: %s", what, strerror(errno));
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
}

/* Runs cmd with up to two arguments on a new pty; hands back the master side and the pid. */
JNIEXPORT jobject JNICALL Java_com_elravia_battery_pro_BatteryExec_createSubprocess(JNIEnv *env, jclass clazz,
		jstring cmd, jstring arg0, jstring arg1, jintArray processId)
{
	char *argv[4] = { NULL, NULL, NULL, NULL };
	jstring args[3];
	char slave[128];
	jclass fd_class;
	jobject fd_object;
	jint pid_out;
	long max;
	pid_t pid;
	int master, k;

	master = open("/dev/ptmx", O_RDWR | O_NOCTTY | O_CLOEXEC);
	if (master < 0) {
		throw_io(env, "/dev/ptmx");
		return NULL;
	}
	if (grantpt(master) != 0 || unlockpt(master) != 0
			|| ptsname_r(master, slave, sizeof(slave)) != 0) {
		throw_io(env, "pty");
		close(master);
		return NULL;
	}
	args[0] = cmd;
	args[1] = arg0;
	args[2] = arg1;
	for (k = 0; k < 3 && args[k] != NULL; k++)
		argv[k] = (char *) (*env)->GetStringUTFChars(env, args[k], NULL);

	max = sysconf(_SC_OPEN_MAX);
	if (max < 0 || max > 65536)
		max = 65536;
	pid = fork();
	if (pid == 0) {
		sigset_t none;
		long fd;
		int pts;

		setsid();
		pts = open(slave, O_RDWR);
		if (pts < 0)
			_exit(127);
		dup2(pts, 0);
		dup2(pts, 1);
		dup2(pts, 2);
		for (fd = 3; fd < max; fd++)
			close((int) fd);
		sigemptyset(&none);
		sigprocmask(SIG_SETMASK, &none, NULL);
		signal(SIGHUP, SIG_DFL);
		signal(SIGINT, SIG_DFL);
		signal(SIGPIPE, SIG_DFL);
		execv(argv[0], argv);
		_exit(127);
	}

	for (k = 0; k < 3 && args[k] != NULL; k++)
		(*env)->ReleaseStringUTFChars(env, args[k], argv[k]);
	if (pid < 0) {
		throw_io(env, "fork");
		close(master);
		return NULL;
	}
	if (processId != NULL && (*env)->GetArrayLength(env, processId) > 0) {
		pid_out = (jint) pid;
		(*env)->SetIntArrayRegion(env, processId, 0, 1, &pid_out);
	}
	fd_class = (*env)->FindClass(env, "java/io/FileDescriptor");
	fd_object = (*env)->NewObject(env, fd_class, (*env)->GetMethodID(env, fd_class, "<init>", "()V"));
	(*env)->SetIntField(env, fd_object, (*env)->GetFieldID(env, fd_class, "fd", "I"), master);
	return fd_object;
}

/* Waits for the child; its exit code, or 128 + the signal that ended it. */
JNIEXPORT jint JNICALL Java_com_elravia_battery_pro_BatteryExec_waitFor(JNIEnv *env, jclass clazz, jint procId)
{
	int status = 0;

	while (waitpid(procId, &status, 0) < 0 && errno == EINTR)
		;
	if (WIFSIGNALED(status))
		return 128 + WTERMSIG(status);
	return WEXITSTATUS(status);
}

JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_hangupProcessGroup(JNIEnv *env, jclass clazz, jint procId)
{
	if (procId > 0)
		kill(-procId, SIGHUP);
}

/* Closes the descriptor and marks the FileDescriptor closed, so its streams don't close it again. */
JNIEXPORT void JNICALL Java_com_elravia_battery_pro_BatteryExec_close(JNIEnv *env, jclass clazz, jobject fileDescriptor)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fileDescriptor), "fd", "I");
	int fd = (*env)->GetIntField(env, fileDescriptor, id);

	if (fd >= 0) {
		(*env)->SetIntField(env, fileDescriptor, id, -1);
		close(fd);
	}
}
