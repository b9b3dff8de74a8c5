/*
 * A stand-in for the shield device library libcsnacapi.so (bound through JNA by ShieldSo /
 * ShieldSoImpl in csf-common). There is no device here: the shield's state (connections, enable
 * flag, activate timeout, password, white list, a call log and an audit log of the operations)
 * lives in the memory of the process that loads this library and is lost when it exits.
 *
 * JNA mapping: a Java boolean is a C int (0 = false), a String argument is a NUL-terminated char
 * array, a returned String is copied by JNA from the returned pointer, and a byte[] argument is a
 * buffer the library fills.
 *
 * The first password is STANDIN_PASSWD; a rule is one line of text; CSS_GetWhiteList answers the
 * rules one a line.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define STANDIN_VERSION "csnacapi stand-in 1.0"
#define STANDIN_PASSWD "123456"
#define MAX_RULES 1024

struct text {
	char *buf;
	size_t len;
	size_t cap;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int connections;
static int enabled;
static int activate_timeout = 30;
static char *passwd;
static char *rules[MAX_RULES];
static int rule_count;
static struct text call_log;
static struct text audit_log;

/* each thread keeps its own answer, so a string stays valid until that thread's next call */
static __thread char *answer;
static __thread size_t audit_size;

static void append(struct text *t, const char *fmt, ...)
{
	char line[1024];
	char stamp[32];
	time_t now = time(NULL);
	struct tm tm;
	va_list ap;
	size_t n;

	localtime_r(&now, &tm);
	strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S ", &tm);
	va_start(ap, fmt);
	vsnprintf(line, sizeof(line), fmt, ap);
	va_end(ap);
	n = strlen(stamp) + strlen(line) + 1;
	if (t->len + n + 1 > t->cap) {
		size_t cap = t->cap ? t->cap * 2 : 4096;
		while (cap < t->len + n + 1)
			cap *= 2;
		char *buf = realloc(t->buf, cap);
		if (buf == NULL)
			return;
		t->buf = buf;
		t->cap = cap;
	}
	t->len += sprintf(t->buf + t->len, "%s%s\n", stamp, line);
}

static const char *give(const char *s)
{
	free(answer);
	answer = strdup(s ? s : "");
	return answer;
}

static int find_rule(const char *rule)
{
	int i;
	for (i = 0; i < rule_count; i++)
		if (strcmp(rules[i], rule) == 0)
			return i;
	return -1;
}

const char *CSS_GetVersion(void)
{
	pthread_mutex_lock(&lock);
	append(&call_log, "CSS_GetVersion %s", STANDIN_VERSION);
	const char *r = give(STANDIN_VERSION);
	pthread_mutex_unlock(&lock);
	return r;
}

int CSS_Connect(void)
{
	pthread_mutex_lock(&lock);
	connections++;
	append(&call_log, "CSS_Connect connections=%d", connections);
	pthread_mutex_unlock(&lock);
	return 1;
}

int CSS_DisConnect(void)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = connections > 0;
	if (ok)
		connections--;
	append(&call_log, "CSS_DisConnect %s connections=%d", ok ? "ok" : "not connected", connections);
	pthread_mutex_unlock(&lock);
	return ok;
}

int CSS_SetEnable(int enable)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = connections > 0;
	if (ok)
		enabled = enable != 0;
	append(&call_log, "CSS_SetEnable %d %s", enable != 0, ok ? "ok" : "not connected");
	if (ok)
		append(&audit_log, "shield %s", enabled ? "enabled" : "disabled");
	pthread_mutex_unlock(&lock);
	return ok;
}

/* 1 enabled, 0 disabled, -1 not connected */
int CSS_GetStatus(void)
{
	int status;
	pthread_mutex_lock(&lock);
	status = connections > 0 ? enabled : -1;
	append(&call_log, "CSS_GetStatus %d", status);
	pthread_mutex_unlock(&lock);
	return status;
}

void CSS_SetActivateTimeout(int timeout)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = connections > 0 && timeout >= 0;
	if (ok)
		activate_timeout = timeout;
	append(&call_log, "CSS_SetActivateTimeout %d %s", timeout, ok ? "ok" : "refused");
	if (ok)
		append(&audit_log, "activate timeout set to %d", timeout);
	pthread_mutex_unlock(&lock);
}

/* -1 when not connected */
int CSS_GetActivateTimeout(void)
{
	int timeout;
	pthread_mutex_lock(&lock);
	timeout = connections > 0 ? activate_timeout : -1;
	append(&call_log, "CSS_GetActivateTimeout %d", timeout);
	pthread_mutex_unlock(&lock);
	return timeout;
}

int CSS_ResetPasswd(const char *old_passwd, const char *newpasswd)
{
	int ok;
	pthread_mutex_lock(&lock);
	if (passwd == NULL)
		passwd = strdup(STANDIN_PASSWD);
	ok = connections > 0 && old_passwd && newpasswd && *newpasswd && strcmp(old_passwd, passwd) == 0;
	if (ok) {
		free(passwd);
		passwd = strdup(newpasswd);
	}
	append(&call_log, "CSS_ResetPasswd %s", ok ? "ok" : "refused");
	append(&audit_log, "password change %s", ok ? "succeeded" : "refused");
	pthread_mutex_unlock(&lock);
	return ok;
}

const char *CSS_GetWhiteList(void)
{
	struct text list = {0};
	const char *r;
	int i;
	pthread_mutex_lock(&lock);
	if (connections > 0) {
		for (i = 0; i < rule_count; i++) {
			size_t n = strlen(rules[i]) + 1;
			char *buf = realloc(list.buf, list.len + n + 1);
			if (buf == NULL)
				break;
			list.buf = buf;
			list.len += sprintf(list.buf + list.len, "%s\n", rules[i]);
		}
	}
	append(&call_log, "CSS_GetWhiteList %d rules%s", rule_count, connections > 0 ? "" : " not connected");
	r = connections > 0 ? give(list.buf) : NULL;
	free(list.buf);
	pthread_mutex_unlock(&lock);
	return r;
}

/* 0 added; 1 not connected; 2 empty, too long or multi-line rule; 3 already there; 4 list full */
int CSS_AddWhiteList(const char *rule)
{
	int re = 0;
	pthread_mutex_lock(&lock);
	if (connections <= 0)
		re = 1;
	else if (rule == NULL || *rule == '\0' || strlen(rule) > 512 || strpbrk(rule, "\r\n"))
		re = 2;
	else if (find_rule(rule) >= 0)
		re = 3;
	else if (rule_count >= MAX_RULES)
		re = 4;
	else
		rules[rule_count++] = strdup(rule);
	append(&call_log, "CSS_AddWhiteList %d", re);
	append(&audit_log, "add white list rule %.512s: %s", rule ? rule : "", re == 0 ? "succeeded" : "failed");
	pthread_mutex_unlock(&lock);
	return re;
}

/* 0 deleted; 1 not connected; 2 no such rule */
int CSS_DelWhiteList(const char *rule)
{
	int re = 0, i = -1;
	pthread_mutex_lock(&lock);
	if (connections <= 0)
		re = 1;
	else if (rule == NULL || (i = find_rule(rule)) < 0)
		re = 2;
	else {
		free(rules[i]);
		memmove(&rules[i], &rules[i + 1], (rule_count - i - 1) * sizeof(char *));
		rule_count--;
	}
	append(&call_log, "CSS_DelWhiteList %d", re);
	append(&audit_log, "delete white list rule %.512s: %s", rule ? rule : "", re == 0 ? "succeeded" : "failed");
	pthread_mutex_unlock(&lock);
	return re;
}

const char *CSS_GetLog(void)
{
	const char *r;
	pthread_mutex_lock(&lock);
	append(&call_log, "CSS_GetLog");
	r = give(call_log.buf);
	pthread_mutex_unlock(&lock);
	return r;
}

const char *CSS_GetAuditLog(void)
{
	const char *r;
	pthread_mutex_lock(&lock);
	append(&call_log, "CSS_GetAuditLog");
	r = give(audit_log.buf);
	pthread_mutex_unlock(&lock);
	return r;
}

/* the size is remembered per thread, so CSS_GetAuditLogByte never writes more than it announced */
int CSS_GetAuditLogByteSize(void)
{
	pthread_mutex_lock(&lock);
	audit_size = audit_log.len;
	append(&call_log, "CSS_GetAuditLogByteSize %zu", audit_size);
	pthread_mutex_unlock(&lock);
	return (int) audit_size;
}

void CSS_GetAuditLogByte(char *auditlog_byte)
{
	pthread_mutex_lock(&lock);
	if (auditlog_byte != NULL && audit_size > 0)
		memcpy(auditlog_byte, audit_log.buf, audit_size);
	append(&call_log, "CSS_GetAuditLogByte %zu", audit_size);
	audit_size = 0;
	pthread_mutex_unlock(&lock);
}
