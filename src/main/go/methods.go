package main

// #include <jni.h>
import "C"

import "gojni/moin"

func node(env *C.JNIEnv, o C.jobject) *moin.Node { return self(env, o).(*moin.Node) }

func listener(env *C.JNIEnv, o C.jobject) moin.Listener {
	l, _ := unwrap(env, o).(moin.Listener)
	return l
}

//export Java_moin_Moin_create
func Java_moin_Moin_create(env *C.JNIEnv, _ C.jclass, path C.jstring) C.jobject {
	return retObject(env)(moin.Create(str(env, path)))
}

//export Java_moin_Moin_newNode
func Java_moin_Moin_newNode(env *C.JNIEnv, _ C.jclass, l C.jobject, path C.jstring) C.jobject {
	return wrap(env, moin.NewNode(listener(env, l), str(env, path)))
}

//export Java_moin_Node__1_1NewNode
func Java_moin_Node__1_1NewNode(env *C.JNIEnv, _ C.jclass, l C.jobject, path C.jstring) C.jint {
	return track(moin.NewNode(listener(env, l), str(env, path)))
}

//export Java_moin_Datastore_close
func Java_moin_Datastore_close(env *C.JNIEnv, o C.jobject) {
	throw(env, self(env, o).(*moin.Datastore).Close())
}

//export Java_moin_BS_hashOnRead
func Java_moin_BS_hashOnRead(env *C.JNIEnv, o C.jobject, b C.jboolean) {
	self(env, o).(*moin.BS).HashOnRead(b != 0)
}

func verifBS(env *C.JNIEnv, o C.jobject) *moin.VerifBS { return self(env, o).(*moin.VerifBS) }

//export Java_moin_VerifBS_hashOnRead
func Java_moin_VerifBS_hashOnRead(env *C.JNIEnv, o C.jobject, b C.jboolean) {
	verifBS(env, o).HashOnRead(b != 0)
}

//export Java_moin_VerifBS_seeding
func Java_moin_VerifBS_seeding(env *C.JNIEnv, o C.jobject, n C.jlong) {
	verifBS(env, o).Seeding(int64(n))
}

//export Java_moin_VerifBS_reachablePublic
func Java_moin_VerifBS_reachablePublic(env *C.JNIEnv, o C.jobject) { verifBS(env, o).ReachablePublic() }

//export Java_moin_VerifBS_reachablePrivate
func Java_moin_VerifBS_reachablePrivate(env *C.JNIEnv, o C.jobject) { verifBS(env, o).ReachablePrivate() }

//export Java_moin_VerifBS_reachableUnknown
func Java_moin_VerifBS_reachableUnknown(env *C.JNIEnv, o C.jobject) { verifBS(env, o).ReachableUnknown() }

//export Java_moin_VerifBS_verbose
func Java_moin_VerifBS_verbose(env *C.JNIEnv, o C.jobject, s C.jstring) { verifBS(env, o).Verbose(str(env, s)) }

//export Java_moin_VerifBS_info
func Java_moin_VerifBS_info(env *C.JNIEnv, o C.jobject, s C.jstring) { verifBS(env, o).Info(str(env, s)) }

//export Java_moin_VerifBS_error
func Java_moin_VerifBS_error(env *C.JNIEnv, o C.jobject, s C.jstring) { verifBS(env, o).Error(str(env, s)) }

//export Java_moin_Node_identity
func Java_moin_Node_identity(env *C.JNIEnv, o C.jobject) { throw(env, node(env, o).Identity()) }

//export Java_moin_Node_getRawPrivateKey
func Java_moin_Node_getRawPrivateKey(env *C.JNIEnv, o C.jobject) C.jstring {
	return retString(env)(node(env, o).GetRawPrivateKey())
}

//export Java_moin_Node_openDatabase
func Java_moin_Node_openDatabase(env *C.JNIEnv, o C.jobject) { throw(env, node(env, o).OpenDatabase()) }

//export Java_moin_Node_id
func Java_moin_Node_id(env *C.JNIEnv, o C.jobject) C.jstring { return retString(env)(node(env, o).ID()) }

//export Java_moin_Node_pidCheck
func Java_moin_Node_pidCheck(env *C.JNIEnv, o C.jobject, pid C.jstring) {
	throw(env, node(env, o).PidCheck(str(env, pid)))
}
