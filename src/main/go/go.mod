module gojni

go 1.19

require p2p v0.0.0

replace p2p => ../../../stubs/p2p
