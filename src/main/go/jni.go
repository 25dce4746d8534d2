// Package main is the JNI glue of libgojni.so, what gobind would have generated: it keeps the Go
// values that Java proxies stand for, converts values both ways and holds Java objects given to Go.
package main

/*
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jclass findClass(JNIEnv* e, const char* n) {
	jclass c = (*e)->FindClass(e, n);
	jclass g = (*e)->NewGlobalRef(e, c);
	(*e)->DeleteLocalRef(e, c);
	return g;
}
static jint refnum(JNIEnv* e, jobject o) {
	return (*e)->GetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "refnum", "I"));
}
static jboolean isInstance(JNIEnv* e, jobject o, jclass c) { return (*e)->IsInstanceOf(e, o, c); }
static jobject newProxy(JNIEnv* e, jclass c, jint r) {
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(I)V"), r);
}
static jobject newException(JNIEnv* e, jclass c, jstring m) {
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(Ljava/lang/String;)V"), m);
}
static void throwNew(JNIEnv* e, jclass c, const char* m) { (*e)->ThrowNew(e, c, m); }
static jstring newString(JNIEnv* e, const char* s) { return (*e)->NewStringUTF(e, s); }
static const char* getChars(JNIEnv* e, jstring s) { return (*e)->GetStringUTFChars(e, s, NULL); }
static void releaseChars(JNIEnv* e, jstring s, const char* c) { (*e)->ReleaseStringUTFChars(e, s, c); }
static jbyteArray newBytes(JNIEnv* e, void* b, jsize n) {
	jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, b);
	return a;
}
static jsize arrayLength(JNIEnv* e, jarray a) { return (*e)->GetArrayLength(e, a); }
static void getBytes(JNIEnv* e, jbyteArray a, void* b, jsize n) { (*e)->GetByteArrayRegion(e, a, 0, n, b); }
static void setBytes(JNIEnv* e, jbyteArray a, void* b, jsize n) { (*e)->SetByteArrayRegion(e, a, 0, n, b); }
static jobject globalRef(JNIEnv* e, jobject o) { return (*e)->NewGlobalRef(e, o); }
static void deleteGlobalRef(JNIEnv* e, jobject o) { (*e)->DeleteGlobalRef(e, o); }
static jobject localRef(JNIEnv* e, jobject o) { return (*e)->NewLocalRef(e, o); }
static void deleteLocalRef(JNIEnv* e, jobject o) { (*e)->DeleteLocalRef(e, o); }
// call calls o's method name; sig's return type picks void, boolean or object.
static void call(JNIEnv* e, jobject o, const char* name, const char* sig, jvalue* a, jvalue* r) {
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig);
	switch (sig[strlen(sig) - 1]) {
	case 'V': (*e)->CallVoidMethodA(e, o, m, a); break;
	case 'Z': r->z = (*e)->CallBooleanMethodA(e, o, m, a); break;
	default: r->l = (*e)->CallObjectMethodA(e, o, m, a);
	}
	if ((*e)->ExceptionCheck(e)) {
		(*e)->ExceptionDescribe(e);
	}
}
static JNIEnv* attach(JavaVM* vm, int* attached) {
	JNIEnv* e;
	if ((*vm)->GetEnv(vm, (void**)&e, JNI_VERSION_1_6) == JNI_EDETACHED) {
		(*vm)->AttachCurrentThread(vm, (void**)&e, NULL);
		*attached = 1;
	}
	return e;
}
static void detach(JavaVM* vm) { (*vm)->DetachCurrentThread(vm); }
*/
import "C"

import (
	"errors"
	"reflect"
	"runtime"
	"sync"
	"unsafe"

	"gojni/moin"
)

func main() {}

var (
	jvm            *C.JavaVM
	proxyClass     C.jclass
	exceptionClass C.jclass
	// The Go types that have a Java class of the same name in package moin.
	types = []interface{}{(*moin.Node)(nil), (*moin.Datastore)(nil), (*moin.Adder)(nil), (*moin.BS)(nil),
		(*moin.VerifBS)(nil), (*moin.ConnInfo)(nil), (*moin.ConnInfos)(nil), (*moin.DirEntry)(nil),
		(*moin.IdOutput)(nil), (*moin.Link)(nil), (*moin.LsLink)(nil), (*moin.RefWriter)(nil),
		(*moin.Result)(nil), (*moin.StreamInfo)(nil), (*moin.Loader)(nil), (*moin.Reader)(nil), (*moin.Writer)(nil)}
	classes = map[reflect.Type]C.jclass{}
	byName  = map[string]reflect.Type{}
	errVars = map[string]*error{"ErrClosed": &moin.ErrClosed, "ErrPublishFailed": &moin.ErrPublishFailed,
		"ErrResolveFailed": &moin.ErrResolveFailed, "ErrResolveRecursion": &moin.ErrResolveRecursion}
	refs = struct {
		sync.Mutex
		m    map[C.jint]*ref
		next C.jint
	}{m: map[C.jint]*ref{}}
)

// ref is a Go value that Java proxies hold, and how many of their references are still held.
type ref struct {
	v interface{}
	n int
}

//export JNI_OnLoad
func JNI_OnLoad(vm *C.JavaVM, _ unsafe.Pointer) C.jint {
	jvm = vm
	return C.JNI_VERSION_1_6
}

//export Java_moin_Moin__1init
func Java_moin_Moin__1init(env *C.JNIEnv, _ C.jclass) {
	for _, v := range types {
		t := reflect.TypeOf(v)
		byName[t.Elem().Name()] = t.Elem()
		classes[t] = findClass(env, "moin/"+t.Elem().Name())
	}
	proxyClass, exceptionClass = findClass(env, "go/Seq$Proxy"), findClass(env, "java/lang/Exception")
}

func findClass(env *C.JNIEnv, name string) C.jclass {
	s := C.CString(name)
	defer C.free(unsafe.Pointer(s))
	return C.findClass(env, s)
}

// track gives v a new refnum, with one reference held.
func track(v interface{}) C.jint {
	refs.Lock()
	defer refs.Unlock()
	refs.next++
	refs.m[refs.next] = &ref{v, 1}
	return refs.next
}

//export Java_go_Seq_incRef
func Java_go_Seq_incRef(env *C.JNIEnv, _ C.jclass, r C.jint) {
	refs.Lock()
	refs.m[r].n++
	refs.Unlock()
}

//export Java_go_Seq_destroyRef
func Java_go_Seq_destroyRef(env *C.JNIEnv, _ C.jclass, r C.jint) {
	refs.Lock()
	if refs.m[r].n--; refs.m[r].n == 0 {
		delete(refs.m, r)
	}
	refs.Unlock()
}

//export newRef
func newRef(env *C.JNIEnv, class *C.char) C.jint {
	return track(reflect.New(byName[C.GoString(class)]).Interface())
}

// self is the Go value behind the proxy o.
func self(env *C.JNIEnv, o C.jobject) interface{} {
	refs.Lock()
	defer refs.Unlock()
	return refs.m[C.refnum(env, o)].v
}

// wrap hands v to Java: a Java object as itself, a Go value as a new proxy of its class.
func wrap(env *C.JNIEnv, v interface{}) C.jobject {
	if j, ok := v.(*javaObject); ok {
		return C.localRef(env, j.ref)
	} else if v == nil || reflect.ValueOf(v).IsNil() {
		return 0
	}
	return C.newProxy(env, classes[reflect.TypeOf(v)], track(v))
}

// unwrap takes a Java object to Go: a proxy as its Go value, anything else held as a javaObject.
func unwrap(env *C.JNIEnv, o C.jobject) interface{} {
	if o == 0 {
		return nil
	} else if C.isInstance(env, o, proxyClass) != 0 {
		return self(env, o)
	}
	j := &javaObject{C.globalRef(env, o)}
	runtime.SetFinalizer(j, func(j *javaObject) { withEnv(func(env *C.JNIEnv) { C.deleteGlobalRef(env, j.ref) }) })
	return j
}

func str(env *C.JNIEnv, s C.jstring) string {
	if s == 0 {
		return ""
	}
	c := C.getChars(env, s)
	defer C.releaseChars(env, s, c)
	return C.GoString(c)
}

func jstr(env *C.JNIEnv, s string) C.jstring {
	c := C.CString(s)
	defer C.free(unsafe.Pointer(c))
	return C.newString(env, c)
}

func goBytes(env *C.JNIEnv, a C.jbyteArray) []byte {
	b := make([]byte, C.arrayLength(env, C.jarray(a)))
	if len(b) > 0 {
		C.getBytes(env, a, unsafe.Pointer(&b[0]), C.jsize(len(b)))
	}
	return b
}

func setBytes(env *C.JNIEnv, a C.jbyteArray, b []byte) {
	C.setBytes(env, a, unsafe.Pointer(&b[0]), C.jsize(len(b)))
}

// throw makes err a java.lang.Exception with its message, and tells whether there was one.
func throw(env *C.JNIEnv, err error) bool {
	if err != nil {
		c := C.CString(err.Error())
		defer C.free(unsafe.Pointer(c))
		C.throwNew(env, exceptionClass, c)
	}
	return err != nil
}

// retString, retBool and retObject turn a Go method's results into a JNI return value.
func retString(env *C.JNIEnv) func(string, error) C.jstring {
	return func(s string, err error) C.jstring {
		if throw(env, err) {
			return 0
		}
		return jstr(env, s)
	}
}

func retBool(env *C.JNIEnv) func(bool, error) C.jboolean {
	return func(b bool, err error) C.jboolean {
		return jbool(!throw(env, err) && b)
	}
}

func retObject(env *C.JNIEnv) func(interface{}, error) C.jobject {
	return func(v interface{}, err error) C.jobject {
		if throw(env, err) {
			return 0
		}
		return wrap(env, v)
	}
}

// access gets (set == 0) or sets the field name of the proxy o through x, or the package's
// error variable of that name.
//
//export access
func access(env *C.JNIEnv, o C.jobject, name *C.char, x *C.jvalue, set C.int) {
	var f reflect.Value
	if p, ok := errVars[C.GoString(name)]; ok {
		f = reflect.ValueOf(p).Elem()
	} else {
		f = reflect.ValueOf(self(env, o)).Elem().FieldByName(C.GoString(name))
	}
	p := unsafe.Pointer(x)
	if set != 0 {
		switch t := f.Type(); {
		case f.Kind() == reflect.Int64:
			f.SetInt(int64(*(*C.jlong)(p)))
		case f.Kind() == reflect.Bool:
			f.SetBool(*(*C.jboolean)(p) != 0)
		case f.Kind() == reflect.String:
			f.SetString(str(env, *(*C.jstring)(p)))
		case *(*C.jobject)(p) == 0:
			f.Set(reflect.Zero(t))
		case f.Kind() == reflect.Slice:
			f.SetBytes(goBytes(env, C.jbyteArray(*(*C.jobject)(p))))
		case t == errorType:
			f.Set(reflect.ValueOf(errors.New(str(env, C.jstring(callObject(env, *(*C.jobject)(p), "getMessage"))))))
		default:
			f.Set(reflect.ValueOf(unwrap(env, *(*C.jobject)(p))))
		}
		return
	}
	switch o := (*C.jobject)(p); {
	case f.Kind() == reflect.Int64:
		*(*C.jlong)(p) = C.jlong(f.Int())
	case f.Kind() == reflect.Bool:
		*(*C.jboolean)(p) = jbool(f.Bool())
	case f.Kind() == reflect.String:
		*o = C.jobject(jstr(env, f.String()))
	case f.Kind() == reflect.Slice:
		*o = newBytes(env, f.Bytes())
	case f.Type() == errorType:
		*o = 0
		if !f.IsNil() {
			*o = C.newException(env, exceptionClass, jstr(env, f.Interface().(error).Error()))
		}
	default:
		*o = wrap(env, f.Interface())
	}
}

func jbool(b bool) C.jboolean {
	if b {
		return 1
	}
	return 0
}

var errorType = reflect.TypeOf((*error)(nil)).Elem()

func newBytes(env *C.JNIEnv, b []byte) C.jobject {
	if b == nil {
		return 0
	} else if len(b) == 0 {
		return C.jobject(C.newBytes(env, nil, 0))
	}
	return C.jobject(C.newBytes(env, unsafe.Pointer(&b[0]), C.jsize(len(b))))
}

// withEnv runs f with the JNIEnv of this thread, attaching it to the JVM for f when it is not.
func withEnv(f func(env *C.JNIEnv)) {
	runtime.LockOSThread()
	defer runtime.UnlockOSThread()
	var attached C.int
	env := C.attach(jvm, &attached)
	if attached != 0 {
		defer C.detach(jvm)
	}
	f(env)
}

// javaObject is a Java object given to Go as a Listener, LsInfoClose or WriterStream.
type javaObject struct{ ref C.jobject }

// call calls the Java method name with one long or String argument (or none), and gives its result.
func (j *javaObject) call(name, sig string, arg interface{}) (r C.jvalue) {
	withEnv(func(env *C.JNIEnv) {
		var a C.jvalue
		switch v := arg.(type) {
		case int64:
			*(*C.jlong)(unsafe.Pointer(&a)) = C.jlong(v)
		case string:
			s := jstr(env, v)
			defer C.deleteLocalRef(env, C.jobject(s))
			*(*C.jobject)(unsafe.Pointer(&a)) = C.jobject(s)
		}
		callJava(env, j.ref, name, sig, &a, &r)
	})
	return r
}

func callJava(env *C.JNIEnv, o C.jobject, name, sig string, a, r *C.jvalue) {
	n, s := C.CString(name), C.CString(sig)
	defer C.free(unsafe.Pointer(n))
	defer C.free(unsafe.Pointer(s))
	C.call(env, o, n, s, a, r)
}

func callObject(env *C.JNIEnv, o C.jobject, name string) C.jobject {
	var r C.jvalue
	callJava(env, o, name, "()Ljava/lang/String;", nil, &r)
	return *(*C.jobject)(unsafe.Pointer(&r))
}

func (j *javaObject) Seeding(uploaded int64) { j.call("seeding", "(J)V", uploaded) }
func (j *javaObject) ReachablePublic()       { j.call("reachablePublic", "()V", nil) }
func (j *javaObject) ReachablePrivate()      { j.call("reachablePrivate", "()V", nil) }
func (j *javaObject) ReachableUnknown()      { j.call("reachableUnknown", "()V", nil) }
func (j *javaObject) Verbose(msg string)     { j.call("verbose", "(Ljava/lang/String;)V", msg) }
func (j *javaObject) Info(msg string)        { j.call("info", "(Ljava/lang/String;)V", msg) }
func (j *javaObject) Error(msg string)       { j.call("error", "(Ljava/lang/String;)V", msg) }
func (j *javaObject) LsLink(id string)       { j.call("lsLink", "(Ljava/lang/String;)V", id) }
func (j *javaObject) Load(n int64)           { j.call("load", "(J)V", n) }
func (j *javaObject) Close() bool {
	r := j.call("close", "()Z", nil)
	return *(*C.jboolean)(unsafe.Pointer(&r)) != 0
}
