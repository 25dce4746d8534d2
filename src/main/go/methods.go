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
func Java_moin_VerifBS_reachablePrivate(env *C.JNIEnv, o C.jobject) {
	verifBS(env, o).ReachablePrivate()
}

//export Java_moin_VerifBS_reachableUnknown
func Java_moin_VerifBS_reachableUnknown(env *C.JNIEnv, o C.jobject) {
	verifBS(env, o).ReachableUnknown()
}

//export Java_moin_VerifBS_verbose
func Java_moin_VerifBS_verbose(env *C.JNIEnv, o C.jobject, s C.jstring) {
	verifBS(env, o).Verbose(str(env, s))
}

//export Java_moin_VerifBS_info
func Java_moin_VerifBS_info(env *C.JNIEnv, o C.jobject, s C.jstring) {
	verifBS(env, o).Info(str(env, s))
}

//export Java_moin_VerifBS_error
func Java_moin_VerifBS_error(env *C.JNIEnv, o C.jobject, s C.jstring) {
	verifBS(env, o).Error(str(env, s))
}

//export Java_moin_Node_identity
func Java_moin_Node_identity(env *C.JNIEnv, o C.jobject) { throw(env, node(env, o).Identity()) }

//export Java_moin_Node_getRawPrivateKey
func Java_moin_Node_getRawPrivateKey(env *C.JNIEnv, o C.jobject) C.jstring {
	return retString(env)(node(env, o).GetRawPrivateKey())
}

//export Java_moin_Node_openDatabase
func Java_moin_Node_openDatabase(env *C.JNIEnv, o C.jobject) { throw(env, node(env, o).OpenDatabase()) }

//export Java_moin_Node_id
func Java_moin_Node_id(env *C.JNIEnv, o C.jobject) C.jstring {
	return retString(env)(node(env, o).ID())
}

//export Java_moin_Node_pidCheck
func Java_moin_Node_pidCheck(env *C.JNIEnv, o C.jobject, pid C.jstring) {
	throw(env, node(env, o).PidCheck(str(env, pid)))
}

//export Java_moin_Node_addFile
func Java_moin_Node_addFile(env *C.JNIEnv, o C.jobject, path C.jstring) C.jstring {
	return retString(env)(node(env, o).AddFile(str(env, path)))
}

//export Java_moin_Node_getWriter
func Java_moin_Node_getWriter(env *C.JNIEnv, o C.jobject) C.jobject {
	return retObject(env)(node(env, o).GetWriter())
}

//export Java_moin_Node_createEmptyDir
func Java_moin_Node_createEmptyDir(env *C.JNIEnv, o C.jobject) C.jstring {
	return retString(env)(node(env, o).CreateEmptyDir())
}

//export Java_moin_Node_addLinkToDir
func Java_moin_Node_addLinkToDir(env *C.JNIEnv, o C.jobject, dir, name, cid C.jstring) C.jstring {
	return retString(env)(node(env, o).AddLinkToDir(str(env, dir), str(env, name), str(env, cid)))
}

//export Java_moin_Node_removeLinkFromDir
func Java_moin_Node_removeLinkFromDir(env *C.JNIEnv, o C.jobject, dir, name C.jstring) C.jstring {
	return retString(env)(node(env, o).RemoveLinkFromDir(str(env, dir), str(env, name)))
}

//export Java_moin_Node_ls
func Java_moin_Node_ls(env *C.JNIEnv, o C.jobject, cid C.jstring, info C.jobject) {
	i, _ := unwrap(env, info).(moin.LsInfoClose)
	throw(env, node(env, o).Ls(str(env, cid), i))
}

//export Java_moin_Node_getReader
func Java_moin_Node_getReader(env *C.JNIEnv, o C.jobject, cid C.jstring) C.jobject {
	return retObject(env)(node(env, o).GetReader(str(env, cid)))
}

//export Java_moin_Node_getLoader
func Java_moin_Node_getLoader(env *C.JNIEnv, o C.jobject, cid C.jstring) C.jobject {
	return retObject(env)(node(env, o).GetLoader(str(env, cid)))
}

//export Java_moin_Node_rm
func Java_moin_Node_rm(env *C.JNIEnv, o C.jobject, cid C.jstring, recursive C.jboolean) {
	throw(env, node(env, o).Rm(str(env, cid), recursive != 0))
}

//export Java_moin_Node_repoGC
func Java_moin_Node_repoGC(env *C.JNIEnv, o C.jobject) { throw(env, node(env, o).RepoGC()) }

//export Java_moin_Node_cidCheck
func Java_moin_Node_cidCheck(env *C.JNIEnv, o C.jobject, cid C.jstring) {
	throw(env, node(env, o).CidCheck(str(env, cid)))
}

// loader is the Loader of a Loader proxy, or the one inside a Reader proxy.
func loader(env *C.JNIEnv, o C.jobject) *moin.Loader {
	if r, ok := self(env, o).(*moin.Reader); ok {
		return &r.Loader
	}
	return self(env, o).(*moin.Loader)
}

//export Java_moin_Loader_load
func Java_moin_Loader_load(env *C.JNIEnv, o C.jobject, n C.jlong) {
	throw(env, loader(env, o).Load(int64(n)))
}

//export Java_moin_Loader_seek
func Java_moin_Loader_seek(env *C.JNIEnv, o C.jobject, off C.jlong) {
	throw(env, loader(env, o).Seek(int64(off)))
}

//export Java_moin_Loader_close
func Java_moin_Loader_close(env *C.JNIEnv, o C.jobject) { throw(env, loader(env, o).Close()) }

//export Java_moin_Reader_load
func Java_moin_Reader_load(env *C.JNIEnv, o C.jobject, n C.jlong) { Java_moin_Loader_load(env, o, n) }

//export Java_moin_Reader_seek
func Java_moin_Reader_seek(env *C.JNIEnv, o C.jobject, off C.jlong) {
	Java_moin_Loader_seek(env, o, off)
}

//export Java_moin_Reader_close
func Java_moin_Reader_close(env *C.JNIEnv, o C.jobject) { Java_moin_Loader_close(env, o) }

//export Java_moin_Reader_readAt
func Java_moin_Reader_readAt(env *C.JNIEnv, o C.jobject, off, n C.jlong) {
	throw(env, self(env, o).(*moin.Reader).ReadAt(int64(off), int64(n)))
}

//export Java_moin_Writer_read
func Java_moin_Writer_read(env *C.JNIEnv, o C.jobject, p C.jbyteArray) C.jlong {
	b := goBytes(env, p)
	k, err := self(env, o).(*moin.Writer).Read(b)
	if k > 0 {
		setBytes(env, p, b[:k])
	}
	throw(env, err)
	return C.jlong(k)
}

//export Java_moin_Writer_stream
func Java_moin_Writer_stream(env *C.JNIEnv, o C.jobject, w C.jobject) C.jstring {
	s, _ := unwrap(env, w).(moin.WriterStream)
	return retString(env)(self(env, o).(*moin.Writer).Stream(s))
}

//export Java_moin_Node_daemon
func Java_moin_Node_daemon(env *C.JNIEnv, o C.jobject) { throw(env, node(env, o).Daemon()) }

//export Java_moin_Node_swarmConnect
func Java_moin_Node_swarmConnect(env *C.JNIEnv, o C.jobject, addr C.jstring, timeout C.jint) C.jboolean {
	return retBool(env)(node(env, o).SwarmConnect(str(env, addr), int32(timeout)))
}

//export Java_moin_Node_swarmDisconnect
func Java_moin_Node_swarmDisconnect(env *C.JNIEnv, o C.jobject, pid C.jstring) C.jboolean {
	return retBool(env)(node(env, o).SwarmDisconnect(str(env, pid)))
}

//export Java_moin_Node_isConnected
func Java_moin_Node_isConnected(env *C.JNIEnv, o C.jobject, pid C.jstring) C.jboolean {
	return retBool(env)(node(env, o).IsConnected(str(env, pid)))
}

//export Java_moin_Node_swarmPeer
func Java_moin_Node_swarmPeer(env *C.JNIEnv, o C.jobject, pid C.jstring) C.jstring {
	return retString(env)(node(env, o).SwarmPeer(str(env, pid)))
}

//export Java_moin_Node_swarmPeers
func Java_moin_Node_swarmPeers(env *C.JNIEnv, o C.jobject) C.jstring {
	return retString(env)(node(env, o).SwarmPeers())
}

//export Java_moin_Node_idWithTimeout
func Java_moin_Node_idWithTimeout(env *C.JNIEnv, o C.jobject, pid C.jstring, timeout C.jint) C.jstring {
	return retString(env)(node(env, o).IdWithTimeout(str(env, pid), int32(timeout)))
}

//export Java_moin_Node_pidInfo
func Java_moin_Node_pidInfo(env *C.JNIEnv, o C.jobject, pid C.jstring) C.jstring {
	return retString(env)(node(env, o).PidInfo(str(env, pid)))
}

//export Java_moin_Node_block
func Java_moin_Node_block(env *C.JNIEnv, o C.jobject, pid C.jstring) {
	throw(env, node(env, o).Block(str(env, pid)))
}

//export Java_moin_Node_unblock
func Java_moin_Node_unblock(env *C.JNIEnv, o C.jobject, pid C.jstring) {
	throw(env, node(env, o).Unblock(str(env, pid)))
}

//export Java_moin_Node_publishName
func Java_moin_Node_publishName(env *C.JNIEnv, o C.jobject, cid C.jstring, offline C.jboolean) {
	throw(env, node(env, o).PublishName(str(env, cid), offline != 0))
}

//export Java_moin_Node_resolveName
func Java_moin_Node_resolveName(env *C.JNIEnv, o C.jobject, name C.jstring, count, timeout C.jlong, offline C.jboolean) C.jstring {
	return retString(env)(node(env, o).ResolveName(str(env, name), int64(count), int64(timeout), offline != 0))
}
